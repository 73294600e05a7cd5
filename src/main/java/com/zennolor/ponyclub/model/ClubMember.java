/*
 * A row of the club member list that can be passed between screens as a Parcelable. It is written
 * and read in the order userId, nickname, avatar, playCount.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the club member list. Equality and hashing use userId only.
 */
public class ClubMember implements UnProguardAble, Parcelable {

    public long userId;
    public String nickname;
    public String avatar;
    public int playCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.playCount);
    }

    public ClubMember() {
    }

    protected ClubMember(Parcel in) {
        this.userId = in.readLong();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.playCount = in.readInt();
    }

    public static final Creator<ClubMember> CREATOR = new Creator<ClubMember>() {
        @Override
        public ClubMember createFromParcel(Parcel source) {
            return new ClubMember(source);
        }

        @Override
        public ClubMember[] newArray(int size) {
            return new ClubMember[size];
        }
    };

    /**
     * Two rows with the same userId are equal whatever their other fields hold, so a fresh copy
     * from the server matches the older one already in a list. A null argument fails instanceof
     * and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ClubMember && ((ClubMember) obj).userId == this.userId;
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }
}
