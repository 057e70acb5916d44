/*
 * Builds Apache HttpClient requests for the workspace HTTP link and reads their responses.
 * Handshake calls send form parameters by POST and expect a JSON object back. RPC calls send a raw
 * byte array as the POST body and return the raw response bytes. Helpers assemble URIs, URL-encode
 * values as UTF-8, and wrap the checked URI and encoding exceptions in a RuntimeException that
 * carries only the message.
 */
package com.fr.workspace.engine.channel.http;

import com.fr.general.IOUtils;
import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.security.SecurityToolbox;
import com.fr.third.org.apache.http.Consts;
import com.fr.third.org.apache.http.HttpEntity;
import com.fr.third.org.apache.http.NameValuePair;
import com.fr.third.org.apache.http.client.entity.UrlEncodedFormEntity;
import com.fr.third.org.apache.http.client.methods.CloseableHttpResponse;
import com.fr.third.org.apache.http.client.methods.HttpGet;
import com.fr.third.org.apache.http.client.methods.HttpPost;
import com.fr.third.org.apache.http.client.methods.HttpRequestBase;
import com.fr.third.org.apache.http.client.utils.URIBuilder;
import com.fr.third.org.apache.http.entity.BasicHttpEntity;
import com.fr.third.org.apache.http.message.BasicNameValuePair;
import com.fr.third.org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FineWorkspaceHttpProcessor extends AbstractWorkspaceHttpProcessor {
    /**
     * 握手请求统一使用post
     *
     * @param url
     * @param parameters
     * @return
     */
    @Override
    public HttpRequestBase handshakeRequest(String url, Map<String, String> parameters) {
        // Handshake parameters travel in the POST body, never in the query string.
        return generateHttpPost(url, parameters);
    }

    public HttpGet generateHttpGet(String url, Map<String, String> map) {
        try {
            // Parameters go into the query string; each value is URL-encoded by encode and then
            // encoded again by URIBuilder, so a space becomes + and then %2B.
            HttpGet httpGet = new HttpGet(buildURI(url, map));
            httpGet.addHeader("accept", "application/json");
            return httpGet;
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public HttpPost generateHttpPost(String url, Map<String, String> map) {
        try {
            HttpPost httpPost = new HttpPost(buildURI(url));
            httpPost.addHeader("accept", "application/json");
            //密码加密
            if (map.containsKey("password")) {
                map.put("password", SecurityToolbox.defaultEncrypt(map.get("password")));
            }
            // An empty map sends a POST with no entity at all.
            if (!map.isEmpty()) {
                List<NameValuePair> nvps = transParams(map);
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
            }
            return httpPost;
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private List<NameValuePair> transParams(Map<String, String> map) throws UnsupportedEncodingException {
        List<NameValuePair> nvps = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Values are pre-encoded here and UrlEncodedFormEntity encodes them again; keys are
            // encoded only by the entity.
            nvps.add(new BasicNameValuePair(entry.getKey(), encode(entry.getValue())));
        }
        return nvps;
    }

    /**
     * 握手只传递一些信息
     *
     * @param response
     * @return
     */
    @Override
    public JSONObject handshakeResponse(CloseableHttpResponse response) {
        HttpEntity entity = response.getEntity();
        String jsonStr;
        try {
            // A read failure is logged and yields JSONObject.EMPTY, while a body that is not a
            // JSON object ends in a RuntimeException below.
            jsonStr = EntityUtils.toString(entity);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return JSONObject.EMPTY;
        }

        try {
            return JSONFactory.createJSON(JSON.OBJECT, jsonStr);
        } catch (Throwable e) {
            // Parse errors are logged only at debug level before the exception is thrown.
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }

        throw new RuntimeException("result does not conform to JSON format!");
    }

    /**
     * rpc请求需要传递一个字节流
     *
     * @param url
     * @param message
     * @return
     */
    @Override
    public HttpRequestBase rpcRequest(String url, byte[] message) {
        try {
            HttpPost httpPost = new HttpPost(buildURI(url));

            // The message is sent as-is with its exact length; no content type header is set.
            BasicHttpEntity httpEntity = new BasicHttpEntity();
            httpEntity.setContent(new ByteArrayInputStream(message));
            httpEntity.setContentLength(message.length);
            httpPost.setEntity(httpEntity);

            return httpPost;
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public byte[] rpcResponse(CloseableHttpResponse response) {
        HttpEntity entity = response.getEntity();
        try {
            return IOUtils.inputStream2Bytes(entity.getContent());
        } catch (IOException e) {
            // A read failure returns an empty array, leaving the caller's deserializer to handle
            // zero bytes.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            //返回空字节流，随你怎么反序列化
            return new byte[0];
        }
    }

    private URI buildURI(String url) throws URISyntaxException, UnsupportedEncodingException {
        // Uses an empty map so that no query parameters are added.
        return buildURI(url, Collections.<String, String>emptyMap());
    }

    /**
     * 构建URI
     *
     * @param url
     * @param map
     * @return
     * @throws URISyntaxException
     * @throws UnsupportedEncodingException
     */
    private URI buildURI(String url, Map<String, String> map) throws URISyntaxException, UnsupportedEncodingException {
        URIBuilder uriBuilder;
        uriBuilder = new URIBuilder(url);
        // A null map is treated like an empty one.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                uriBuilder.addParameter(entry.getKey(), encode(entry.getValue()));
            }
        }
        return uriBuilder.build();
    }

    private String encode(String input) throws java.io.UnsupportedEncodingException {
        // URLEncoder throws NullPointerException for a null value, so map values must be non-null.
        return URLEncoder.encode(input, "UTF-8");
    }
}
