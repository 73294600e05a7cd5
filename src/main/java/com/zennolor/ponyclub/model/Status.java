/*
 * A circle status that can be parcelled whole, with its author, image URLs, likers and comments.
 * writeToParcel and the Parcel constructor must keep the same field order. The nested UserProfile
 * and StatusComment values are rebuilt through their own CREATORs.
 */
package com.zennolor.ponyclub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A circle status. Equality and hashing use statusId only, so lists find a status by any copy of
 * it (contains, indexOf, remove).
 */
public class Status implements UnProguardAble, Parcelable {

    public long statusId;
    public UserProfile user;
    public String text;
    public List<String> images;
    public String createTime;
    public int likeCount;
    public boolean liked;
    public List<UserProfile> likers;
    public int commentCount;
    public List<StatusComment> comments;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.statusId);
        // Writes the profile's class name before its fields, so the reader can find its CREATOR.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.text);
        // A null list is written as a length of -1 and read back as null, so null and empty lists
        // stay distinct. The typed lists below work the same way.
        dest.writeStringList(this.images);
        dest.writeString(this.createTime);
        dest.writeInt(this.likeCount);
        // liked travels as one byte, 1 for true and 0 for false. The reader takes any non-zero
        // byte as true.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.likers);
        dest.writeInt(this.commentCount);
        dest.writeTypedList(this.comments);
    }

    public Status() {
    }

    protected Status(Parcel in) {
        this.statusId = in.readLong();
        // The class loader lets readParcelable resolve the UserProfile class named in the parcel.
        this.user = in.readParcelable(UserProfile.class.getClassLoader());
        this.text = in.readString();
        this.images = in.createStringArrayList();
        this.createTime = in.readString();
        this.likeCount = in.readInt();
        this.liked = in.readByte() != 0;
        this.likers = in.createTypedArrayList(UserProfile.CREATOR);
        this.commentCount = in.readInt();
        this.comments = in.createTypedArrayList(StatusComment.CREATOR);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Any copy with the same statusId matches, even if likes or comments differ.
        return obj instanceof Status && ((Status) obj).statusId == this.statusId;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode: for example, statusId 7 hashes to 7 ^ 0 = 7.
        return (int) (statusId ^ (statusId >>> 32));
    }
}
