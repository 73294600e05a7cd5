/*
 * Holds one card record and moves it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order, because a Parcel is read by position.
 * Equality and hashing use only cardNumber, so two Card objects with the same number match in sets
 * and lists whatever their other fields hold.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements UnProguardAble, Parcelable {

    public String cardNumber;
    public String memberStart;
    public String memberEnd;
    public String cardType;
    public long buyerId;
    public long ownerId;
    public boolean used;
    public String createTime;

    //flag
    public boolean select = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // select is never written, so a Card rebuilt from a Parcel always starts with select
        // false.
        dest.writeString(this.cardNumber);
        dest.writeString(this.memberStart);
        dest.writeString(this.memberEnd);
        dest.writeString(this.cardType);
        dest.writeLong(this.buyerId);
        dest.writeLong(this.ownerId);
        // The boolean goes out as one byte, 1 or 0, and the constructor turns any non-zero byte
        // back into true.
        dest.writeByte(this.used ? (byte) 1 : (byte) 0);
        dest.writeString(this.createTime);
    }

    public Card() {
    }

    protected Card(Parcel in) {
        this.cardNumber = in.readString();
        this.memberStart = in.readString();
        this.memberEnd = in.readString();
        this.cardType = in.readString();
        this.buyerId = in.readLong();
        this.ownerId = in.readLong();
        this.used = in.readByte() != 0;
        this.createTime = in.readString();
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        boolean equals;
        if (this == o) {
            equals = true;
        } else {
            if (!(o instanceof Card)) {
                equals = false;
            } else {
                Card card = (Card) o;
                // The comparison is null-safe: two cards with null numbers are equal, while a null
                // number and a non-null number are not.
                if (cardNumber != null) {
                    equals = cardNumber.equals(card.cardNumber);
                } else {
                    equals = card.cardNumber == null;
                }
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // This matches equals, since a null number hashes to 0 and equal cards always share a hash
        // code.
        return cardNumber != null ? cardNumber.hashCode() : 0;
    }
}
