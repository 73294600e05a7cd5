/*
 * Data for the member card on sale, which can be passed between screens in a Bundle or Intent as a
 * Parcelable. writeToParcel and the Parcel constructor handle the six fields in the same fixed
 * order, and CREATOR is what Android uses to rebuild the object.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The member card on sale. cardFee is in hundredths, as Reservation.formatPrice expects.
 */
public class CardInfo implements UnProguardAble, Parcelable {

    public String name;
    public String icon;
    public int cardFee;
    public String desc;
    public String notice;
    public String service;

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.cardFee);
        dest.writeString(this.desc);
        dest.writeString(this.notice);
        dest.writeString(this.service);
    }

    public CardInfo() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them. If one side changes
     * without the other, values shift into the wrong fields, or a string is read where an int was
     * written.
     */
    protected CardInfo(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
        this.cardFee = in.readInt();
        this.desc = in.readString();
        this.notice = in.readString();
        this.service = in.readString();
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
