/*
 * One member entry inside a Reservation, parceled as part of the reservation's members list. Its
 * three fields are written and read in the same order, with hasHarness sent as a single byte. Any
 * change here also changes the layout of every parceled Reservation.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReservationMember implements UnProguardAble, Parcelable {
    public String memberType;
    public String nickname;
    public boolean hasHarness;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.memberType);
        dest.writeString(this.nickname);
        dest.writeByte(this.hasHarness ? (byte) 1 : (byte) 0);
    }

    public ReservationMember() {
    }

    protected ReservationMember(Parcel in) {
        this.memberType = in.readString();
        this.nickname = in.readString();
        // Any non-zero byte reads back as true.
        this.hasHarness = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ReservationMember> CREATOR = new Parcelable.Creator<ReservationMember>() {
        @Override
        public ReservationMember createFromParcel(Parcel source) {
            return new ReservationMember(source);
        }

        @Override
        public ReservationMember[] newArray(int size) {
            return new ReservationMember[size];
        }
    };
}
