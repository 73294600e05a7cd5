/*
 * Fetches one page of club members through the shared ApiClient and parses the clubMembers array
 * of the reply into ClubMember objects.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zennolor.ponyclub.model.ClubMember;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;

import java.util.List;

public class ClubApi extends AbstractApi {
    private static ClubApi apiInstance;

    protected ClubApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static ClubApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new ClubApi(context);
        }
        return apiInstance;
    }

    /**
     * 获取成员
     */
    public List<ClubMember> getClubMember(int pageNumber) throws ApiException {
        // %1$s formats the page number through its toString text, so page 3 gives pages/3 whatever
        // the locale.
        String content = ApiClient.getInstance(context).get(String.format("https://api.v2.service.example/api/clubMembers/pages/%1$s", pageNumber));
        return fromJsonList(content, "clubMembers", new TypeToken<List<ClubMember>>() {
        }.getType());
    }
}
