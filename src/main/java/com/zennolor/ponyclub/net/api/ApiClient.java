package com.zennolor.ponyclub.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zennolor.ponyclub.model.TokenKeeper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the calls to the server and hands back the answer's text. Every call carries the kept
 * token as "Authorization: Bearer &lt;token&gt;" once there is one.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static ApiClient instance;

    private Context context;
    private OkHttpClient client;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
        this.client = new OkHttpClient();
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public String get(String url) throws ApiException {
        return execute(new Request.Builder().url(url).get());
    }

    /**
     * A POST that sends nothing: the body is an empty JSON object.
     */
    public String post(String url) throws ApiException {
        return post(url, "{}");
    }

    public String post(String url, String json) throws ApiException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)));
    }

    private String execute(Request.Builder builder) throws ApiException {
        String token = TokenKeeper.read(context).token;
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        Response response = null;
        try {
            response = client.newCall(builder.build()).execute();
            String content = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw new ApiException(readMessage(content, response.code()));
            }
            return content;
        } catch (IOException e) {
            throw new ApiException("网络连接失败，请稍后重试", e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * The server answers an error as {"message": "..."}; without it the HTTP code is shown.
     */
    private String readMessage(String content, int code) {
        try {
            JsonElement message = JsonParser.parseString(content).getAsJsonObject().get("message");
            if (message != null && !message.isJsonNull()) {
                return message.getAsString();
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            // not a JSON object: fall through to the HTTP code
        }
        return "请求失败（" + code + "）";
    }
}
