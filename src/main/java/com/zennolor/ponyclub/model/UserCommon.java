/*
 * A user record lighter than UserProfile, with contact details plus the isFriend and canChat
 * flags, passed between components as a Parcelable. The two flags are parceled as bytes, so unlike
 * Card.select they survive the trip.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCommon implements UnProguardAble, Parcelable {

    public long userId;
    public String mobileNumber;
    public String nickname;
    public String gender;
    public String role;
    public String userState;
    public String avatar;
    public String email;
    public String signature;

    //flag
    public boolean isFriend;
    public boolean canChat;

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors inside.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userId comes first as a long, and the constructor's reads must keep this exact order:
        // one long, eight strings and two bytes.
        dest.writeLong(this.userId);
        dest.writeString(this.mobileNumber);
        dest.writeString(this.nickname);
        dest.writeString(this.gender);
        dest.writeString(this.role);
        dest.writeString(this.userState);
        dest.writeString(this.avatar);
        dest.writeString(this.email);
        dest.writeString(this.signature);
        dest.writeByte(this.isFriend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canChat ? (byte) 1 : (byte) 0);
    }

    public UserCommon() {
    }

    protected UserCommon(Parcel in) {
        this.userId = in.readLong();
        this.mobileNumber = in.readString();
        this.nickname = in.readString();
        this.gender = in.readString();
        this.role = in.readString();
        this.userState = in.readString();
        this.avatar = in.readString();
        this.email = in.readString();
        this.signature = in.readString();
        // Each flag reads as true for any non-zero byte.
        this.isFriend = in.readByte() != 0;
        this.canChat = in.readByte() != 0;
    }

    public static final Creator<UserCommon> CREATOR = new Creator<UserCommon>() {
        @Override
        public UserCommon createFromParcel(Parcel source) {
            return new UserCommon(source);
        }

        @Override
        public UserCommon[] newArray(int size) {
            return new UserCommon[size];
        }
    };
}
