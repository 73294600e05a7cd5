/*
 * Carries a single circle count, both across components as a Parcelable and across app restarts in
 * a private SharedPreferences file. keep writes the count, read builds a new object from it, and
 * clear wipes the whole file. The static methods share only SP_FILE and the key constants.
 */
package com.zennolor.ponyclub.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class MessageCount implements UnProguardAble, Parcelable {
    public int circleCount;

    private static final String SP_FILE = "com_zennolor_ponyclub_message_count";
    private static final String SP_KEY_CIRCLE_COUNT = "circleCount";
    private static final String SP_KEY_FRIEND_REQUEST_COUNT = "circleCount";

    public static void keep(Context context, MessageCount messageCount) {
        // MODE_PRIVATE limits the file to this app, and read and clear open the same file name.
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_CIRCLE_COUNT, messageCount.circleCount);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after keep already sees the new value.
        editor.apply();
    }

    public static MessageCount read(Context context) {
        MessageCount messageCount = new MessageCount();
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been kept, or after clear.
        messageCount.circleCount = sp.getInt(SP_KEY_CIRCLE_COUNT, 0);
        return messageCount;
    }

    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in this file, not only the circle count.
        editor.clear();
        editor.apply();
    }

    public MessageCount() {

    }

    public MessageCount(int circleCount) {
        this.circleCount = circleCount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.circleCount);
    }

    protected MessageCount(Parcel in) {
        this.circleCount = in.readInt();
    }

    public static final Parcelable.Creator<MessageCount> CREATOR = new Parcelable.Creator<MessageCount>() {
        @Override
        public MessageCount createFromParcel(Parcel source) {
            return new MessageCount(source);
        }

        @Override
        public MessageCount[] newArray(int size) {
            return new MessageCount[size];
        }
    };
}
