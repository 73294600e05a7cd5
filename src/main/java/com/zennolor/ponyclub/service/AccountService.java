/*
 * An IntentService that handles each queued intent on its worker thread, one at a time. Only
 * ACTION_LOGOUT does anything.
 */
package com.zennolor.ponyclub.service;

import android.app.IntentService;
import android.content.Intent;

import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.TokenKeeper;
import com.zennolor.ponyclub.model.UserProfile;

/**
 * Account work done in the background. ACTION_LOGOUT clears the stored token, profile and unread
 * count.
 */
public class AccountService extends IntentService {
    public static final String ACTION_LOGOUT = "com.zennolor.ponyclub.action.logout";

    public AccountService() {
        // The name labels the worker thread.
        super("AccountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored. On logout the token, profile and unread
        // count are cleared in that order.
        if (intent != null && ACTION_LOGOUT.equals(intent.getAction())) {
            TokenKeeper.clear(this);
            UserProfile.clear(this);
            MessageCount.clear(this);
        }
    }
}
