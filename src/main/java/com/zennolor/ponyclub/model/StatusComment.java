/*
 * A comment on a status, with its author embedded as a UserProfile, passed between components as a
 * Parcelable. The author is written with writeParcelable and read back through UserProfile's class
 * loader. equals and hashCode rest only on statusCommentId.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusComment implements UnProguardAble, Parcelable {

    public UserProfile user;
    public long statusId;
    public long statusCommentId;
    public long userId;
    public String content;
    public String createTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeLong(this.statusId);
        dest.writeLong(this.statusCommentId);
        dest.writeLong(this.userId);
        // createTime is written before content, and the constructor reads them in that same order.
        // Both are strings, so swapping only one side would silently exchange their values.
        dest.writeString(this.createTime);
        dest.writeString(this.content);
    }

    public StatusComment() {
    }

    protected StatusComment(Parcel in) {
        // The class loader lets readParcelable find UserProfile.CREATOR, and a null user written
        // above reads back as null.
        this.user = in.readParcelable(UserProfile.class.getClassLoader());
        this.statusId = in.readLong();
        this.statusCommentId = in.readLong();
        this.userId = in.readLong();
        this.createTime = in.readString();
        this.content = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof StatusComment
                && ((StatusComment) obj).statusCommentId == this.statusCommentId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so equal ids give equal
        // hashes.
        return (int) (statusCommentId ^ (statusCommentId >>> 32));
    }

    public static final Creator<StatusComment> CREATOR = new Creator<StatusComment>() {
        @Override
        public StatusComment createFromParcel(Parcel source) {
            return new StatusComment(source);
        }

        @Override
        public StatusComment[] newArray(int size) {
            return new StatusComment[size];
        }
    };
}
