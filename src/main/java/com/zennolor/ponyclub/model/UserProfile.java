/*
 * The full profile of a user: kept in and read back from a private SharedPreferences file,
 * parceled between components, and compared by userId alone. keep writes every field and stores
 * familyMembers as a Gson JSON string; read builds a fresh object with defaults for missing keys;
 * clear empties the file. isMemberValid checks certification and the membership window against the
 * current time. The parcel and preference layouts are separate, so a new field must be added to
 * keep, read, writeToParcel and the Parcel constructor.
 */
package com.zennolor.ponyclub.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolor.ponyclub.utils.TimeHelper;

import java.util.List;

public class UserProfile implements UnProguardAble, Parcelable {
    public long userId;
    public String mobileNumber;
    public String createTime;
    public String updateTime;
    public String avatar;
    public String nickname;
    public String gender;
    public int playCount;
    public String certifiedPhoto;
    public boolean certified;
    public String memberStart;
    public String memberEnd;
    public String cardNumber;
    public boolean isVip;
    /**
     * Stored in preferences as JSON, and in parcels as a typed list through FamilyMember.CREATOR.
     */
    public List<FamilyMember> familyMembers;

    /**
     * True only when the profile is certified and now lies strictly between memberStart and
     * memberEnd. If certified is false, the && stops before either date string is parsed.
     */
    public boolean isMemberValid() {
        return certified && TimeHelper.parseToISODateTime(memberStart).isBeforeNow()
                && TimeHelper.parseToISODateTime(memberEnd).isAfterNow();
    }

    /**
     * keep, read and clear share these file and key names, so renaming one loses data kept under
     * the old name.
     */
    private static final String SP_FILE = "com_zennolor_ponyclub_user_profile";
    private static final String SP_KEY_USER_ID = "userId";
    private static final String SP_KEY_MOBILE_NUMBER = "mobileNumber";
    private static final String SP_KEY_NICKNAME = "nickname";
    private static final String SP_KEY_AVATAR = "avatar";
    private static final String SP_KEY_GENDER = "gender";
    private static final String SP_KEY_PLAY_COUNT = "playCount";
    private static final String SP_KEY_CRETIFIED_PHOTO = "certifiedPhoto";
    private static final String SP_KEY_CRETIFIED = "certified";
    private static final String SP_KEY_CREATE_TIME = "createTime";
    private static final String SP_KEY_UPDATE_TIME = "updateTime";
    private static final String SP_KEY_MEMBER_START = "memberStart";
    private static final String SP_KEY_MEMBER_END = "memberEnd";
    private static final String SP_KEY_CARD_NUMBER = "cardNumber";
    private static final String SP_KEY_ISVIP = "isVip";
    private static final String SP_KEY_FAMILY_MEMBER = "familyMembers";

    /**
     * Every put goes through one editor and a single apply, so the fields are stored together.
     */
    public static void keep(Context context, UserProfile profile) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SP_KEY_USER_ID, profile.userId);
        editor.putString(SP_KEY_MOBILE_NUMBER, profile.mobileNumber);
        editor.putString(SP_KEY_CREATE_TIME, profile.createTime);
        editor.putString(SP_KEY_UPDATE_TIME, profile.updateTime);
        editor.putString(SP_KEY_AVATAR, profile.avatar);
        editor.putString(SP_KEY_NICKNAME, profile.nickname);
        editor.putString(SP_KEY_GENDER, profile.gender);
        editor.putInt(SP_KEY_PLAY_COUNT, profile.playCount);
        editor.putString(SP_KEY_CRETIFIED_PHOTO, profile.certifiedPhoto);
        editor.putBoolean(SP_KEY_CRETIFIED, profile.certified);
        editor.putString(SP_KEY_MEMBER_START, profile.memberStart);
        editor.putString(SP_KEY_MEMBER_END, profile.memberEnd);
        editor.putString(SP_KEY_CARD_NUMBER, profile.cardNumber);
        editor.putBoolean(SP_KEY_ISVIP, profile.isVip);
        // The TypeToken gives Gson the element type, so each FamilyMember is written as a JSON
        // object inside a JSON array.
        editor.putString(SP_KEY_FAMILY_MEMBER, new Gson().toJson(profile.familyMembers,
                new TypeToken<List<FamilyMember>>() {
                }.getType()));
        // apply writes to disk asynchronously, but read in the same process sees the new values at
        // once.
        editor.apply();
    }

    public static UserProfile read(Context context) {
        UserProfile profile = new UserProfile();
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        // -1 marks a missing userId, so a read before any keep gives a profile whose userId is -1
        // and whose strings are empty.
        profile.userId = sp.getLong(SP_KEY_USER_ID, -1L);
        profile.mobileNumber = sp.getString(SP_KEY_MOBILE_NUMBER, "");
        profile.createTime = sp.getString(SP_KEY_CREATE_TIME, "");
        profile.updateTime = sp.getString(SP_KEY_UPDATE_TIME, "");
        profile.avatar = sp.getString(SP_KEY_AVATAR, "");
        profile.nickname = sp.getString(SP_KEY_NICKNAME, "");
        profile.gender = sp.getString(SP_KEY_GENDER, "");
        profile.playCount = sp.getInt(SP_KEY_PLAY_COUNT, 0);
        profile.certifiedPhoto = sp.getString(SP_KEY_CRETIFIED_PHOTO, "");
        profile.certified = sp.getBoolean(SP_KEY_CRETIFIED, false);
        profile.memberStart = sp.getString(SP_KEY_MEMBER_START, "");
        profile.memberEnd = sp.getString(SP_KEY_MEMBER_END, "");
        profile.cardNumber = sp.getString(SP_KEY_CARD_NUMBER, "");
        profile.isVip = sp.getBoolean(SP_KEY_ISVIP, false);
        // The "[]" default makes a missing key give an empty list rather than null. The TypeToken
        // lets Gson rebuild FamilyMember objects instead of generic maps.
        profile.familyMembers = new Gson().fromJson(sp.getString(SP_KEY_FAMILY_MEMBER, "[]"),
                new TypeToken<List<FamilyMember>>() {
                }.getType());
        return profile;
    }

    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every stored profile key, so a later read returns the defaults above.
        editor.clear();
        editor.apply();
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;
        if (this == o) {
            equals = true;
        } else {
            if (!(o instanceof UserProfile)) {
                equals = false;
            } else {
                // Only userId decides equality, so two profiles with different nicknames but the
                // same id are equal.
                UserProfile that = (UserProfile) o;
                // Field comparison
                equals = this.userId == that.userId;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Uses the same fold as Long.hashCode, which keeps hashCode consistent with the
        // userId-only equals; for userId 5 the result is 5.
        return (int) (this.userId ^ (this.userId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.mobileNumber);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.gender);
        dest.writeInt(this.playCount);
        dest.writeString(this.certifiedPhoto);
        // certified and isVip travel as single bytes, 1 for true and 0 for false.
        dest.writeByte(this.certified ? (byte) 1 : (byte) 0);
        dest.writeString(this.memberStart);
        dest.writeString(this.memberEnd);
        dest.writeString(this.cardNumber);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        // Written last, so the constructor must rebuild it last with FamilyMember.CREATOR; a null
        // list comes back as null.
        dest.writeTypedList(this.familyMembers);
    }

    public UserProfile() {
    }

    protected UserProfile(Parcel in) {
        // The reads follow writeToParcel field for field, and any mismatch in order or type shifts
        // every later value.
        this.userId = in.readLong();
        this.mobileNumber = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.gender = in.readString();
        this.playCount = in.readInt();
        this.certifiedPhoto = in.readString();
        this.certified = in.readByte() != 0;
        this.memberStart = in.readString();
        this.memberEnd = in.readString();
        this.cardNumber = in.readString();
        this.isVip = in.readByte() != 0;
        this.familyMembers = in.createTypedArrayList(FamilyMember.CREATOR);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
