/*
 * Fetches one page of activities through the shared ApiClient and parses the activities array of
 * the reply into Activity objects.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zennolor.ponyclub.model.Activity;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;

import java.util.List;

public class EventApi extends AbstractApi {

    private static EventApi apiInstance;

    protected EventApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static EventApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new EventApi(context);
        }
        return apiInstance;
    }

    /**
     * 获取活动
     */
    public List<Activity> getActivities(int pageNumber) throws ApiException {
        // %1$s formats the page number through its toString text, so page 1 gives
        // activities/pages/1.
        String content = ApiClient.getInstance(context).get(String.format("https://api.v2.service.example/api/activities/pages/%1$s", pageNumber));
        return fromJsonList(content, "activities", new TypeToken<List<Activity>>() {
        }.getType());
    }
}
