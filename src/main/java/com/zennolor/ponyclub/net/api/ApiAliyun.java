package com.zennolor.ponyclub.net.api;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.zennolor.ponyclub.R;

import java.util.UUID;

/**
 * Uploads local images to Aliyun OSS and hands back the object's public URL as the SDK addresses
 * it: http://&lt;bucket&gt;.&lt;endpoint host&gt;/&lt;objectKey&gt;, or the endpoint's own host when
 * that is a custom domain (CNAME), as here. Runs synchronously, so call it off the main thread
 * (from an ApiAsyncTask).
 */
public class ApiAliyun {
    private static ApiAliyun instance;

    private Context context;
    private OSS oss;
    private String endpoint;
    private String bucket;

    private ApiAliyun(Context context) {
        this.context = context.getApplicationContext();
        endpoint = this.context.getString(R.string.aliyun_oss_endpoint);
        bucket = this.context.getString(R.string.aliyun_oss_bucket);
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                this.context.getString(R.string.aliyun_oss_access_key_id),
                this.context.getString(R.string.aliyun_oss_access_key_secret));
        oss = new OSSClient(this.context, endpoint, credentialProvider);
    }

    public static ApiAliyun getInstance(Context context) {
        if (instance == null) {
            instance = new ApiAliyun(context);
        }
        return instance;
    }

    /**
     * 上传头像（也用于认证照片）
     */
    public String uploadAvatar(String path) throws ApiException {
        return upload("avatar", path);
    }

    /**
     * 上传圈子图片
     */
    public String uploadImage(String path) throws ApiException {
        return upload("image", path);
    }

    private String upload(String folder, String path) throws ApiException {
        String objectKey = folder + "/" + UUID.randomUUID().toString() + suffixOf(path);
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, path);
        try {
            oss.putObject(request);
        } catch (ClientException e) {
            throw new ApiException("图片上传失败，请检查网络", e);
        } catch (ServiceException e) {
            throw new ApiException("图片上传失败", e);
        }
        return oss.presignPublicObjectURL(bucket, objectKey);
    }

    /**
     * The file's extension with its dot, e.g. ".jpg", or "" when it has none.
     */
    private static String suffixOf(String path) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(dot) : "";
    }
}
