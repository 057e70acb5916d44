/*
 * Uploads a file to cloud storage in two steps: it first asks the operation endpoint for a signed
 * upload URL for the given key, then sends the file body with a PUT to that URL. Both endpoints
 * are looked up through CloudCenter with fixed defaults. When a callback URL is available, the
 * same encoded callback header is sent on both requests so storage can notify the server after the
 * upload.
 */
package com.fr.general;

import com.fr.base.Base64;
import com.fr.general.http.HttpRequestType;
import com.fr.general.http.HttpToolbox;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fr.third.org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class CloudClient {

    private static final String DEFAULT_UPLOAD_URL = "https://cloud.vendor.example/config/protect/operation";
    // ${bucket} 存储空间名
    // ${object} 存储的文件名
    private static final String DEFAULT_UPLOAD_CALLBACK_URL = "https://cloud.vendor.example/api/message/oss";
    private static final String OSS_CALLBACK_PARA_NAME = "x-oss-callback";

    private static CloudClient client = new CloudClient();

    public static CloudClient getInstance() {
        return client;
    }

    private CloudClient() {
    }

    /**
     * 上传文件
     *
     * @param file     文件
     * @param key      文件名
     * @param username 用户名
     * @param from     来源
     */
    public void uploadFile(File file, String key, String username, String from) throws IOException {
        // When CloudCenter is offline this is the empty string, so no callback header is added
        // here or in the signing request, and the signing URL is empty too.
        String callbackUrl = CloudCenter.getInstance().acquireUrlByKind("intelli.operation.url.callback", DEFAULT_UPLOAD_CALLBACK_URL);
        String url = generateSignedUploadUrl(key, username, from, callbackUrl);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        if (!StringUtils.isEmpty(callbackUrl)) {
            headers.put(OSS_CALLBACK_PARA_NAME, encodeCallback(username, from, callbackUrl));
        }
        FileEntity entity = new FileEntity(file);
        HttpToolbox.upload(url, entity, Charset.forName("UTF-8"), headers, HttpRequestType.PUT);
    }

    /**
     * Returns the signed URL only when the response's status is success; any other status or an
     * unparseable body yields null.
     */
    private String generateSignedUploadUrl(String key, String username, String from, String callbackUrl) throws IOException {
        String fetchUrl = CloudCenter.getInstance().acquireUrlByKind("intelli.operation.url", DEFAULT_UPLOAD_URL);
        // 申请信息
        Map<String, String> fetch = new HashMap<>();
        fetch.put("key", key);
        // The signature is sent as a query parameter together with the key so the operation
        // endpoint can sign the upload for this caller.
        fetch.put("signature", String.valueOf(CommonUtils.signature()));

        String json;
        if (!StringUtils.isEmpty(callbackUrl)) {
            Map<String, String> headers = new HashMap<>();
            headers.put(OSS_CALLBACK_PARA_NAME, encodeCallback(username, from, callbackUrl));
            json = HttpToolbox.get(fetchUrl, fetch, "UTF-8", headers);
        } else {
            json = HttpToolbox.get(fetchUrl, fetch, "UTF-8");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!"success".equals(jsonObject.optString("status"))) {
                return null;
            }
            return jsonObject.optString("url");
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    private String encodeCallback(String username, String from, String callbackUrl) {
        // The placeholders are kept as literal text for the storage service to fill in, while
        // edition, build and branch come from the running product.
        String body = "bucket=${bucket}&key=${object}&username=" + username + "&from=" + from + "&edition=" + ProductConstants.VERSION +
                "&build=" + GeneralUtils.readBuildNO() +
                ProductConstants.BRANCH.toHttpQuery();
        // The callback header value is Base64 of a JSON object holding callbackUrl and
        // callbackBody.
        return Base64.encode(new JSONObject()
                .put("callbackUrl", callbackUrl)
                .put("callbackBody", body)
                .encode()
                .getBytes());
    }
}
