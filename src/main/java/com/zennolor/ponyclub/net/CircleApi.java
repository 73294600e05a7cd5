/*
 * Wraps the status feed requests: creating a status with images, paging the home, user and message
 * timelines, liking, commenting, deleting, and fetching one status. Creating a status uploads each
 * image through ApiAliyun before posting, then announces the new status on the default EventBus as
 * a StatusNewEvent. Ids and page numbers are formatted into the URL path with an English locale.
 * Paged lists parse a named array through a TypeToken, and the other calls post either no body or
 * a small JSON object.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.zennolor.ponyclub.model.Status;
import com.zennolor.ponyclub.model.StatusComment;
import com.zennolor.ponyclub.model.StatusMessage;
import com.zennolor.ponyclub.model.event.StatusNewEvent;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiAliyun;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CircleApi extends AbstractApi {
    private static CircleApi apiInstance;

    protected CircleApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static CircleApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new CircleApi(context);
        }
        return apiInstance;
    }

    /**
     * 发送一条Status
     */
    public void create(String text, List<String> imgUrlList) throws ApiException {
        JsonArray array = new JsonArray();
        // A null or empty list yields an empty images array, so the request still carries an
        // images field.
        if (imgUrlList != null && imgUrlList.size() > 0) {
            for (String url : imgUrlList) {
                // Images upload one at a time in list order using the application context, and the
                // array keeps that order. A failing upload stops the method before the status is
                // posted.
                String imgUrl = ApiAliyun.getInstance(context.getApplicationContext()).uploadImage(url);
                array.add(imgUrl);
            }
        }

        JsonObject json = new JsonObject();
        json.add("text", new JsonPrimitive(text));
        json.add("images", array);
        String content = ApiClient.getInstance(context).post("https://api.v2.service.example/api/circles/statuses/create", json.toString());
        Status status = fromJson(content, "status", Status.class);
        // Subscribers receive the status as parsed from the server reply, not the local text and
        // paths.
        EventBus.getDefault().post(new StatusNewEvent(status));
    }

    /**
     * 分页查询圈文主页信息
     */
    public List<Status> listHomeTimeLine(int pageNumber) throws ApiException {
        // The page number goes into the path; for example, page 2 gives homeTimeline/pages/2.
        String content = ApiClient.getInstance(context).get(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/statuses/homeTimeline/pages/%1$d", pageNumber));
        return fromJsonList(content, "statuses", new TypeToken<List<Status>>() {
        }.getType());
    }

    /**
     * 点赞
     */
    public void like(long statusId) throws ApiException {
        // Like and unlike both post to the status's own path with no body, and the reply is
        // ignored.
        ApiClient.getInstance(context).post(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/statuses/%1$d/like", statusId));
    }

    /**
     * 取消点赞
     */
    public void unlike(long statusId) throws ApiException {
        ApiClient.getInstance(context).post(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/statuses/%1$d/unlike", statusId));
    }

    /**
     * 评论
     */
    public StatusComment comment(long statusId, String text) throws ApiException {
        JsonObject json = new JsonObject();
        json.add("content", new JsonPrimitive(text));
        // The comment text is sent under the key content; the local variable content holds the
        // reply, whose comment section is returned.
        String content = ApiClient.getInstance(context).post(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/statuses/%1$d/comments", statusId), json.toString());
        return fromJson(content, "comment", StatusComment.class);
    }

    /**
     * 删除状态
     */
    public void delete(long statusId) throws ApiException {
        // Deletion is a POST to a /delete path with no body; unlike create, no event is posted
        // here.
        ApiClient.getInstance(context).post(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/statuses/%1$d/delete", statusId));
    }

    /**
     * 删除评论
     */
    public void delComment(long statusId, long commentId) throws ApiException {
        // Both ids go into the path in order: status 5 with comment 9 gives
        // statuses/5/comments/9/delete.
        ApiClient.getInstance(context).post(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/statuses/%1$d/comments/%2$d/delete", statusId, commentId));
    }

    /**
     * 获取Status详情
     */
    public Status getStatusDetail(long statusId) throws ApiException {
        String content = ApiClient.getInstance(context).get(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/statuses/%1$d", statusId));
        // The single status is read from the status section, the same key create parses.
        return fromJson(content, "status", Status.class);
    }

    /**
     * 查询用户消息
     */
    public List<StatusMessage> listMineTimeMessage(int pageNumber) throws ApiException {
        // Messages page through their own path, and the messages array is parsed into
        // StatusMessage items.
        String content = ApiClient.getInstance(context).get(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/messages/pages/%1$d", pageNumber));
        return fromJsonList(content, "messages", new TypeToken<List<StatusMessage>>() {
        }.getType());
    }

    /**
     * 查询某个用户的个人主页
     */
    public List<Status> listUserTimeLine(long userId, int pageNumber) throws ApiException {
        // The user id comes first, then the page: user 7, page 1 gives userTimeline/7/pages/1.
        String content = ApiClient.getInstance(context).get(String.format(Locale.ENGLISH, "https://api.v2.service.example/api/circles/statuses/userTimeline/%1$d/pages/%2$d", userId, pageNumber));
        return fromJsonList(content, "statuses", new TypeToken<List<Status>>() {
        }.getType());
    }


}
