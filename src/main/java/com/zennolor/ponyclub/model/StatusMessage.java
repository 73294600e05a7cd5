/*
 * A message tied to a status and a user, parceled field by field. The nested status and user are
 * written with writeParcelable and read back through their own class loaders, so their layouts
 * become part of this parcel. The reads must follow the write order: long, long, status, string,
 * string, user, string.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusMessage implements UnProguardAble, Parcelable {
    public long messageId;
    public long userId;
    public Status status;
    public String category;
    public String createTime;
    public UserProfile user;
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.messageId);
        dest.writeLong(this.userId);
        dest.writeParcelable(this.status, flags);
        dest.writeString(this.category);
        dest.writeString(this.createTime);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.content);
    }

    public StatusMessage() {
    }

    protected StatusMessage(Parcel in) {
        this.messageId = in.readLong();
        this.userId = in.readLong();
        // Status.class's loader is used to find that type's CREATOR, and a null status comes back
        // as null.
        this.status = in.readParcelable(Status.class.getClassLoader());
        this.category = in.readString();
        this.createTime = in.readString();
        this.user = in.readParcelable(UserProfile.class.getClassLoader());
        this.content = in.readString();
    }

    public static final Parcelable.Creator<StatusMessage> CREATOR = new Parcelable.Creator<StatusMessage>() {
        @Override
        public StatusMessage createFromParcel(Parcel source) {
            return new StatusMessage(source);
        }

        @Override
        public StatusMessage[] newArray(int size) {
            return new StatusMessage[size];
        }
    };
}
