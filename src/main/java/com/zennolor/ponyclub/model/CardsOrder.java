package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain order record that crosses Android component boundaries as a Parcelable. writeToParcel
 * emits six fields and the Parcel constructor reads them back in exactly that order. Changing a
 * field's type or position on one side without the other shifts every later read.
 */
public class CardsOrder implements UnProguardAble, Parcelable {

    public String orderId;
    public int count;
    public String createTime;
    public int totalFee;
    public long userId;
    public String payState;


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeInt(this.count);
        dest.writeString(this.createTime);
        dest.writeInt(this.totalFee);
        dest.writeLong(this.userId);
        dest.writeString(this.payState);
    }

    public CardsOrder() {
    }

    /**
     * The reads must mirror writeToParcel: string, int, string, int, long, string.
     */
    protected CardsOrder(Parcel in) {
        this.orderId = in.readString();
        this.count = in.readInt();
        this.createTime = in.readString();
        this.totalFee = in.readInt();
        this.userId = in.readLong();
        this.payState = in.readString();
    }

    public static final Creator<CardsOrder> CREATOR = new Creator<CardsOrder>() {
        @Override
        public CardsOrder createFromParcel(Parcel source) {
            return new CardsOrder(source);
        }

        @Override
        public CardsOrder[] newArray(int size) {
            return new CardsOrder[size];
        }
    };
}
