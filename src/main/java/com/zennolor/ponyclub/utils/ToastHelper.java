package com.zennolor.ponyclub.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void makeText(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * An error stays on screen longer than a plain message.
     */
    public static void makeError(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
