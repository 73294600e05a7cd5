/*
 * Fetches the course list in one unpaged GET through the shared ApiClient and parses the courses
 * array of the reply into Course objects.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zennolor.ponyclub.model.Course;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;

import java.util.List;

public class CourseApi extends AbstractApi {
    private static CourseApi apiInstance;

    protected CourseApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static CourseApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new CourseApi(context);
        }
        return apiInstance;
    }

    /**
     * 获取用户课程
     */
    public List<Course> getCourse() throws ApiException {
        // Unlike the paged calls, this path takes no page or id, and the whole courses array is
        // returned as one list.
        String content = ApiClient.getInstance(context).get("https://api.v2.service.example/api/courses");
        return fromJsonList(content, "courses", new TypeToken<List<Course>>() {
        }.getType());
    }
}
