/*
 * Reads and edits the user's own profile: fetching it, changing the avatar, and changing the
 * nickname. Every path ends in keepUserProfile, which stores the userProfile section of the reply
 * and posts a ClubMemberEvent on the default EventBus carrying the user id, nickname and avatar.
 * For an avatar change, the image is uploaded through ApiAliyun first, and the returned URL is
 * what gets sent to the server.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zennolor.ponyclub.model.ClubMember;
import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.model.event.ClubMemberEvent;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiAliyun;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;

import org.greenrobot.eventbus.EventBus;

public class UserApi extends AbstractApi {
    private static UserApi apiInstance;

    protected UserApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static UserApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new UserApi(context);
        }
        return apiInstance;
    }

    /**
     * 获取用户个人信息
     */
    public void getUserProfile() throws ApiException {
        String content = ApiClient.getInstance(context).get("https://api.v2.service.example/api/user/myProfile");
        keepUserProfile(content);
        // After the profile, the messageCount section of the same reply is stored too; the edit
        // calls do not update it.
        MessageCount messageCount = fromJson(content, "messageCount", MessageCount.class);
        MessageCount.keep(context, messageCount);
    }

    /**
     * 上传头像
     */
    public void editAvatar(String avatarUrl) throws ApiException {
        // The upload runs before the profile edit, so a failing upload leaves the server profile
        // unchanged.
        String imgUrl = ApiAliyun.getInstance(context).uploadAvatar(avatarUrl);
        editProfile("avatar", imgUrl, "https://api.v2.service.example/api/user/editAvatar");
    }

    /**
     * 修改昵称
     */
    public void editNickName(String nickName) throws ApiException {
        editProfile("nickname", nickName, "https://api.v2.service.example/api/user/editNickname");
    }

    /**
     * 修改用户信息
     */
    private void editProfile(String key, String value, String url) throws ApiException {
        JsonObject json = new JsonObject();
        json.add(key, new JsonPrimitive(value));
        String content = ApiClient.getInstance(context).post(url, json.toString());
        keepUserProfile(content);
    }

    private void keepUserProfile(String content) throws ApiException {
        // The profile is saved before the event is posted, so a subscriber that reads the stored
        // profile sees the new values.
        UserProfile userProfile = fromJson(content, "userProfile", UserProfile.class);
        UserProfile.keep(context, userProfile);

        // Only userId, nickname and avatar are copied into the new ClubMember; its other fields
        // keep their defaults.
        ClubMember clubMember = new ClubMember();
        clubMember.userId = userProfile.userId;
        clubMember.nickname = userProfile.nickname;
        clubMember.avatar = userProfile.avatar;
        EventBus.getDefault().post(new ClubMemberEvent(clubMember));
    }
}
