package com.zennolor.ponyclub.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Base of the server APIs. The server answers a JSON object; each call reads one named key of it.
 */
public abstract class AbstractApi {
    protected Context context;

    private static final Gson gson = new Gson();

    protected AbstractApi(Context context) {
        this.context = context;
    }

    /**
     * The value under key, or null when the answer has no such key.
     */
    protected JsonElement getJsonElement(String content, String key) throws ApiException {
        try {
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            return json.get(key);
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiException("数据解析失败", e);
        }
    }

    protected <T> T fromJson(String content, String key, Class<T> clazz) throws ApiException {
        JsonElement element = getJsonElement(content, key);
        try {
            return gson.fromJson(element, clazz);
        } catch (JsonParseException e) {
            throw new ApiException("数据解析失败", e);
        }
    }

    /**
     * type is the list's full generic type, e.g. new TypeToken&lt;List&lt;Card&gt;&gt;(){}.getType().
     */
    protected <T> T fromJsonList(String content, String key, Type type) throws ApiException {
        JsonElement element = getJsonElement(content, key);
        try {
            return gson.fromJson(element, type);
        } catch (JsonParseException e) {
            throw new ApiException("数据解析失败", e);
        }
    }
}
