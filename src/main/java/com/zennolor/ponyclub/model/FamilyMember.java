/*
 * A member bound to the card that can be passed as a Parcelable. Only memberId, memberType and
 * nickname are parcelled, in that order; the two screen flags stay local.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member bound to the card: Father, Mother or Child.
 */
public class FamilyMember implements UnProguardAble, Parcelable {

    public long memberId;
    public String memberType;
    public String nickname;

    //flag: picked on the reservation screen, not parcelled
    public boolean isChecked;
    /**
     * Also not parcelled, like isChecked.
     */
    public boolean isHarnessChecked;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.memberId);
        dest.writeString(this.memberType);
        dest.writeString(this.nickname);
    }

    public FamilyMember() {
    }

    /**
     * The two flags are not read here, so a copy rebuilt from a Parcel starts with both false,
     * whatever the sender had picked.
     */
    protected FamilyMember(Parcel in) {
        this.memberId = in.readLong();
        this.memberType = in.readString();
        this.nickname = in.readString();
    }

    public static final Creator<FamilyMember> CREATOR = new Creator<FamilyMember>() {
        @Override
        public FamilyMember createFromParcel(Parcel source) {
            return new FamilyMember(source);
        }

        @Override
        public FamilyMember[] newArray(int size) {
            return new FamilyMember[size];
        }
    };
}
