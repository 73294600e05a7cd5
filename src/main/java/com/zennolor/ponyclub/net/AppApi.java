/*
 * Handles app-level requests: posting user feedback text, and asking the server for the latest
 * Android version given the installed version code. Both go through the shared ApiClient. The
 * version check parses the version section of the reply into an AppVersion.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zennolor.ponyclub.model.AppVersion;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.utils.Utils;

import java.util.Locale;

public class AppApi extends AbstractApi {
    private static AppApi apiInstance;

    protected AppApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static AppApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new AppApi(context);
        }
        return apiInstance;
    }

    /**
     * 发送反馈
     */
    public void sendFeedBack(String content) throws ApiException {
        JsonObject json = new JsonObject();
        json.add("content", new JsonPrimitive(content));
        ApiClient.getInstance(context).post("https://api.v2.service.example/api/feedback", json.toString());
    }

    /**
     * 最新版本检查更新
     */
    public AppVersion getLatestVersion() throws ApiException {

        int versionCode = Utils.getVersionCode(context);
        // The installed version code is placed in the path with an English locale, so the digits
        // stay ASCII; version code 12 gives a path ending in /latest/12.
        String content = ApiClient.getInstance(context).get(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/versions/Android/latest/%1$d", versionCode));

        return fromJson(content, "version", AppVersion.class);
    }
}
