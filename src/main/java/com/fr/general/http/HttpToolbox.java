/*
 * Wraps Apache HttpClient for one-shot requests. post builds a UTF-8 form from a map, get adds
 * parameters to the url's query, and upload sends a prepared entity by POST or PUT. All of them
 * funnel into execute, which applies fixed timeouts and the headers and creates a new client per
 * call. execute reads the whole body, then closes the response and the client before returning.
 */
package com.fr.general.http;

import com.fr.third.org.apache.http.HttpEntity;
import com.fr.third.org.apache.http.NameValuePair;
import com.fr.third.org.apache.http.client.config.RequestConfig;
import com.fr.third.org.apache.http.client.entity.UrlEncodedFormEntity;
import com.fr.third.org.apache.http.client.methods.CloseableHttpResponse;
import com.fr.third.org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import com.fr.third.org.apache.http.client.methods.HttpGet;
import com.fr.third.org.apache.http.client.methods.HttpPost;
import com.fr.third.org.apache.http.client.methods.HttpPut;
import com.fr.third.org.apache.http.client.methods.HttpRequestBase;
import com.fr.third.org.apache.http.client.utils.URIBuilder;
import com.fr.third.org.apache.http.entity.mime.MultipartEntityBuilder;
import com.fr.third.org.apache.http.impl.client.CloseableHttpClient;
import com.fr.third.org.apache.http.impl.client.HttpClients;
import com.fr.third.org.apache.http.message.BasicNameValuePair;
import com.fr.third.org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Small HTTP client helpers on Apache HttpClient: form posts, gets with query parameters and
 * uploads. A response whose status is not 2xx is an IOException.
 */
public class HttpToolbox {

    /**
     * Milliseconds: 10 seconds to connect and to lease a connection, and 30 seconds of socket
     * inactivity while reading.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int SOCKET_TIMEOUT = 30000;

    private HttpToolbox() {
    }

    /**
     * Posts the parameters as a UTF-8 form and returns the response body.
     */
    public static String post(String url, Map<String, ?> params) throws IOException {
        return post(url, params, Collections.<String, String>emptyMap());
    }

    /**
     * Posts the parameters as a UTF-8 form with the given headers and returns the response body.
     */
    public static String post(String url, Map<String, ?> params, Map<String, String> headers) throws IOException {
        HttpPost post = new HttpPost(url);
        // Each map value is turned into text by toPairs; the form is encoded in UTF-8 and the
        // reply is read as UTF-8.
        post.setEntity(new UrlEncodedFormEntity(toPairs(params), StandardCharsets.UTF_8));
        return execute(post, headers, StandardCharsets.UTF_8);
    }

    /**
     * Gets the url with the parameters in its query and returns the body read in the charset.
     */
    public static String get(String url, Map<String, String> params, String charset) throws IOException {
        return get(url, params, charset, Collections.<String, String>emptyMap());
    }

    public static String get(String url, Map<String, String> params, String charset, Map<String, String> headers) throws IOException {
        // A null charset means UTF-8; an unknown name makes Charset.forName throw an unchecked
        // exception, not IOException. The same charset encodes the query and decodes the body.
        Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
        try {
            URIBuilder builder = new URIBuilder(url);
            builder.setCharset(cs);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // addParameter appends, so parameters already present in the url's query are
                    // kept alongside the new ones.
                    builder.addParameter(entry.getKey(), entry.getValue());
                }
            }
            return execute(new HttpGet(builder.build()), headers, cs);
        } catch (URISyntaxException e) {
            // A malformed url is reported as IOException, so callers deal with one exception type.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Posts the multipart entity.
     */
    public static String upload(String url, MultipartEntityBuilder builder, Charset charset) throws IOException {
        // This changes the caller's builder before building the entity; the request then goes as
        // POST with no headers.
        builder.setCharset(charset);
        return upload(url, builder.build(), charset, Collections.<String, String>emptyMap(), HttpRequestType.POST);
    }

    /**
     * Sends the entity with the given method (POST when null) and headers.
     */
    public static String upload(String url, HttpEntity entity, Charset charset, Map<String, String> headers, HttpRequestType type) throws IOException {
        // Any type other than PUT, including null, gives a POST.
        HttpEntityEnclosingRequestBase request = type == HttpRequestType.PUT ? new HttpPut(url) : new HttpPost(url);
        request.setEntity(entity);
        return execute(request, headers, charset);
    }

    private static String execute(HttpRequestBase request, Map<String, String> headers, Charset charset) throws IOException {
        request.setConfig(RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setConnectionRequestTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT)
                .build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        // createSystem builds a client that honours JVM system properties such as proxy settings;
        // one is created per call and closed in the outer finally.
        CloseableHttpClient client = HttpClients.createSystem();
        try {
            CloseableHttpResponse response = client.execute(request);
            try {
                int status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // The body is read before the status check so that the error message can include
                // it; a response with no entity gives an empty string.
                String body = entity == null ? "" : EntityUtils.toString(entity, charset == null ? StandardCharsets.UTF_8 : charset);
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP " + status + " from " + request.getURI() + ": " + body);
                }
                return body;
            } finally {
                // The nested finally blocks close the response before the client, even when
                // reading or the status check throws.
                response.close();
            }
        } finally {
            client.close();
        }
    }

    private static List<NameValuePair> toPairs(Map<String, ?> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Null values stay null in the pair; other values go through String.valueOf, so 5
                // becomes "5".
                pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? null : String.valueOf(value)));
            }
        }
        return pairs;
    }
}
