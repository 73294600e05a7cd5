/*
 * Describes one reservation, with its pay and use states, fees and list of members, and passes
 * between components as a Parcelable. The PAY_, STATE_ and TIME_ string constants are fixed values
 * for the payState, reservationState and reservationTime fields. The price constants and
 * formatPrice work in hundredths of the displayed amount. Members are parceled as a typed list of
 * ReservationMember, so that class's own field order is also part of this parcel's layout.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

public class Reservation implements UnProguardAble, Parcelable {

    public static final String PAY_WAIT_PAY = "WaitPay";
    public static final String PAY_COMPLETE = "Complete";

    public static final String STATE_NOT_USE = "NotUse";
    public static final String STATE_USED = "Used";

    public static final String TIME_AM = "Am";
    public static final String TIME_PM = "Pm";

    /**
     * These use the unit formatPrice expects: formatPrice(PRICE_USER) gives "￥50.00" and
     * formatPrice(PRICE_HARNESS) gives "￥20.00".
     */
    public static final int PRICE_USER = 5000;
    public static final int PRICE_HARNESS = 2000;

    public String reservationId;
    public long userId;
    public int userNumber;
    public String reservationState;
    public String payState;
    public int totalFee;
    public int ticketFee;
    public int ticketCount;
    public int harnessCount;
    public String reservationDate;
    public String reservationTime;
    public String createTime;
    public String updateTime;
    public List<ReservationMember> members;

    /**
     * Divides by 100f and prints two decimals after the ￥ sign, so 12345 becomes "￥123.45".
     * Locale.ENGLISH keeps the decimal point a dot whatever the device locale is.
     */
    public static String formatPrice(int price) {
        return String.format(Locale.ENGLISH, "￥%1$.2f", price / 100f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.reservationId);
        dest.writeLong(this.userId);
        dest.writeInt(this.userNumber);
        dest.writeString(this.reservationState);
        dest.writeString(this.payState);
        dest.writeInt(this.totalFee);
        dest.writeInt(this.ticketFee);
        dest.writeInt(this.ticketCount);
        dest.writeInt(this.harnessCount);
        dest.writeString(this.reservationDate);
        dest.writeString(this.reservationTime);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        // A null list is written as a marker and read back as null; otherwise each member is
        // written with its own writeToParcel.
        dest.writeTypedList(this.members);
    }

    public Reservation() {
    }

    protected Reservation(Parcel in) {
        this.reservationId = in.readString();
        this.userId = in.readLong();
        this.userNumber = in.readInt();
        this.reservationState = in.readString();
        this.payState = in.readString();
        this.totalFee = in.readInt();
        this.ticketFee = in.readInt();
        this.ticketCount = in.readInt();
        this.harnessCount = in.readInt();
        this.reservationDate = in.readString();
        this.reservationTime = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        // ReservationMember.CREATOR rebuilds each element, and this must stay the last read
        // because members is the last field written.
        this.members = in.createTypedArrayList(ReservationMember.CREATOR);
    }

    public static final Parcelable.Creator<Reservation> CREATOR = new Parcelable.Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel source) {
            return new Reservation(source);
        }

        @Override
        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };
}
