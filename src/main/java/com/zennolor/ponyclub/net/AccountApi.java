/*
 * Sends mobile-number login requests to the account service: one call asks for a verification
 * code, the other submits the code and stores what the server returns. Login parses three sections
 * of the reply (the user profile, the API token and the message count) and saves each through its
 * model's keep method using the stored context. Both calls go through the shared ApiClient. If the
 * post throws, none of the three values is stored.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.TokenKeeper;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;

public class AccountApi extends AbstractApi {
    private static AccountApi apiInstance;

    private AccountApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static AccountApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new AccountApi(context);
        }
        return apiInstance;
    }

    /**
     * 请求登录验证码
     */
    public void sendLoginVerifyCode(String mobile) throws ApiException {
        JsonObject json = new JsonObject();
        // Only the mobile number is sent; the reply is not read, so the caller learns of failure
        // only through ApiException.
        json.add("mobileNumber", new JsonPrimitive(mobile));
        ApiClient.getInstance(context).post("https://api.v2.service.example/api/accounts/PonyClub/verifyCodes/login", json.toString());
    }

    /**
     * 登录
     */
    public void login(String mobile, String verifyCode) throws ApiException {
        JsonObject json = new JsonObject();
        json.add("mobileNumber", new JsonPrimitive(mobile));
        json.add("verifyCode", new JsonPrimitive(verifyCode));
        String content = ApiClient.getInstance(context).post("https://api.v2.service.example/api/accounts/PonyClub/login", json.toString());

        // Sections are saved in order, so if parsing the token or the message count throws, the
        // profile has already been stored.
        UserProfile userProfile = fromJson(content, "userProfile", UserProfile.class);
        UserProfile.keep(context, userProfile);

        TokenKeeper token = fromJson(content, "apiToken", TokenKeeper.class);
        TokenKeeper.keep(context, token);

        MessageCount messageCount = fromJson(content, "messageCount", MessageCount.class);
        MessageCount.keep(context, messageCount);
    }
}
