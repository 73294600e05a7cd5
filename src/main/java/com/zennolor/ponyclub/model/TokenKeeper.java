/*
 * Holds a session token and its expiry, keeps both in a private SharedPreferences file, and checks
 * whether the session is still usable. expireAt stays a string and is parsed with the ISO
 * date-time formatter on each call to getExpireAt or isSessionValid.
 */
package com.zennolor.ponyclub.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class TokenKeeper implements UnProguardAble {
    private static DateTimeFormatter FORMAT_ISO_DATETIME = ISODateTimeFormat.dateTime();

    public String token = "";
    public String expireAt;

    private static final String SP_FILE = "com_zennolor_ponyclub_token";
    private static final String SP_KEY_TOKEN = "token";
    private static final String SP_KEY_EXPIRE_AT = "expire_at";

    public DateTime getExpireAt() {
        // Parses with the strict ISO date-time pattern, which includes fractional seconds and an
        // offset; text that does not match throws IllegalArgumentException.
        return FORMAT_ISO_DATETIME.parseDateTime(expireAt);
    }

    public boolean isSessionValid() {
        // && short-circuits, so an empty token returns false without parsing expireAt. An expiry
        // equal to or later than now still counts as valid.
        return !TextUtils.isEmpty(token) && !getExpireAt().isBeforeNow();
    }

    public static void keep(Context context, TokenKeeper token) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_TOKEN, token.token);
        editor.putString(SP_KEY_EXPIRE_AT, token.expireAt);
        editor.apply();
    }

    public static TokenKeeper read(Context context) {
        TokenKeeper token = new TokenKeeper();
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        token.token = sp.getString(SP_KEY_TOKEN, "");
        // Both values default to empty strings, so before any keep or after clear, isSessionValid
        // returns false on the empty token.
        token.expireAt = sp.getString(SP_KEY_EXPIRE_AT, "");
        return token;
    }

    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

}
