/*
 * Forwards an incoming servlet request to another node's servlet URL with a pooled Apache HTTP
 * client and copies that node's answer back into the local response. tryRedirect builds a request
 * of the same method, copies headers except Content-Length, and rebuilds the target URL from the
 * node's servlet URL plus the local path. It then sends either the raw body or, for form-encoded
 * posts, the re-encoded parameter map. All clients share one static connection pool, and timeouts
 * come from ClusterRedirectConfig on each request.
 */
package com.fr.web.core.cluster;

import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.third.org.apache.http.Header;
import com.fr.third.org.apache.http.HttpEntity;
import com.fr.third.org.apache.http.HttpEntityEnclosingRequest;
import com.fr.third.org.apache.http.HttpResponse;
import com.fr.third.org.apache.http.NameValuePair;
import com.fr.third.org.apache.http.client.HttpClient;
import com.fr.third.org.apache.http.client.config.RequestConfig;
import com.fr.third.org.apache.http.client.entity.UrlEncodedFormEntity;
import com.fr.third.org.apache.http.client.methods.HttpDelete;
import com.fr.third.org.apache.http.client.methods.HttpGet;
import com.fr.third.org.apache.http.client.methods.HttpHead;
import com.fr.third.org.apache.http.client.methods.HttpPatch;
import com.fr.third.org.apache.http.client.methods.HttpPost;
import com.fr.third.org.apache.http.client.methods.HttpPut;
import com.fr.third.org.apache.http.client.methods.HttpRequestBase;
import com.fr.third.org.apache.http.client.methods.HttpUriRequest;
import com.fr.third.org.apache.http.entity.ByteArrayEntity;
import com.fr.third.org.apache.http.impl.client.HttpClients;
import com.fr.third.org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import com.fr.third.org.apache.http.message.BasicNameValuePair;
import com.fr.third.org.apache.http.util.EntityUtils;
import com.fr.web.core.config.ClusterRedirectConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Deprecated
public class ClusterRedirectHelper {
    private static PoolingHttpClientConnectionManager clientConnectionManager = new PoolingHttpClientConnectionManager();

    static {
        // The shared pool allows 600 open connections in total and 300 to any single host and
        // port.
        clientConnectionManager.setMaxTotal(600);
        clientConnectionManager.setDefaultMaxPerRoute(300);
    }

    public static HttpClient getHttpClient() {
        // Each call builds a new client over the shared pool. Disabling content compression keeps
        // the client from decoding responses, so the body written back matches the
        // Content-Encoding header copied with it.
        return HttpClients.custom().setConnectionManager(clientConnectionManager).disableContentCompression().build();
    }

    static boolean tryRedirect(String nodeServletUrl, HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpClient client = getHttpClient();
        HttpRequestBase requestBase = createHttpRequestBase(request.getMethod());
        requestBase.setConfig(getRequestConfig());
        parseHeaders(requestBase, request);
        // The servlet parameter map already merges the query string with the form body. So in the
        // form case the query string is left off the URL, which keeps values from arriving twice
        // at the target.
        if (isNeedToParseBodyUsingParameters(request)) {
            parseParams(nodeServletUrl, requestBase, request, false);
            parseBodyUsingParameters(requestBase, request);
        } else {
            parseParams(nodeServletUrl, requestBase, request, true);
            parseBody(requestBase, request);
        }

        FineLoggerFactory.getLogger().debug("try redirect: " + requestBase.getRequestLine());

        HttpResponse targetResponse = client.execute(requestBase);

        // Every target header is added, not set, so headers already on the local response are kept
        // alongside them.
        for (Header header : targetResponse.getAllHeaders()) {
            response.addHeader(header.getName(), header.getValue());
        }
        response.setStatus(targetResponse.getStatusLine().getStatusCode());
        HttpEntity entity = targetResponse.getEntity();
        // The finally block flushes the response and consumes the entity even if streaming fails,
        // which returns the pooled connection.
        try {
            if (entity != null) {
                entity.writeTo(response.getOutputStream());
            }
        } finally {
            response.flushBuffer();
            EntityUtils.consume(entity);
        }
        // Only reached after the response has been written. Transport or URI errors propagate as
        // exceptions instead.
        return true;
    }

    private static void parseParams(String nodeServletUrl, HttpRequestBase requestBase, HttpServletRequest request, boolean cleanUrlFirst) throws Exception {
        String servletPath = request.getRequestURI();
        // This is the context path joined with the main servlet name, not the bare context path.
        // For example, "/webroot/decision/view/form" loses the prefix "/webroot/decision" and
        // becomes "/view/form".
        String contextPath = ClusterStatusHelper.getServletPath(false);
        if (servletPath.startsWith(contextPath)) {
            servletPath = servletPath.substring(contextPath.length());
        }

        String requestUrl = nodeServletUrl + servletPath;
        // The query string is copied only when cleanUrlFirst is true, which is the raw-body path
        // in tryRedirect.
        if (cleanUrlFirst && request.getQueryString() != null) {
            requestUrl = requestUrl + "?" + request.getQueryString();
        }
        requestBase.setURI(new URI(requestUrl));
    }

    private static void parseBody(HttpRequestBase requestBase, HttpServletRequest request) throws Exception {
        // Only PUT, POST and PATCH requests carry an entity, so GET, DELETE and HEAD bodies are
        // dropped. The whole body is read into memory before sending.
        if (requestBase instanceof HttpEntityEnclosingRequest) {
            byte[] bodyBytes = IOUtils.inputStream2Bytes(request.getInputStream());
            ((HttpEntityEnclosingRequest) requestBase).setEntity(new ByteArrayEntity(bodyBytes));
        }
    }

    private static void parseBodyUsingParameters(HttpRequestBase requestBase, HttpServletRequest request) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A parameter with several values yields one pair per value, in the container's order, and
        // the pairs are sent as a UTF-8 form body.
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            for (String value : entry.getValue()) {
                params.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }
        ((HttpEntityEnclosingRequest) requestBase).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    }

    private static void parseHeaders(HttpUriRequest target, HttpServletRequest source) {
        Enumeration keys = source.getHeaderNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Content-Length is skipped because the client derives it from the new entity, and a
            // copied value could clash with that, especially when the body is re-encoded from
            // parameters.
            if (isContentLengthHeader(key)) {
                continue;
            }
            target.addHeader(key, source.getHeader(key));
        }
    }

    private static boolean isContentLengthHeader(String headerName) {
        return headerName.equalsIgnoreCase("content-length");
    }

    public static HttpRequestBase createHttpRequestBase(String method) {
        // Matching is case-insensitive. Any other method, including OPTIONS and TRACE, is sent as
        // POST.
        if (method.equalsIgnoreCase("get")) {
            return new HttpGet();
        } else if (method.equalsIgnoreCase("put")) {
            return new HttpPut();
        } else if (method.equalsIgnoreCase("delete")) {
            return new HttpDelete();
        } else if (method.equalsIgnoreCase("patch")) {
            return new HttpPatch();
        } else if (method.equalsIgnoreCase("head")) {
            return new HttpHead();
        }
        return new HttpPost();
    }

    private static boolean isNeedToParseBodyUsingParameters(HttpServletRequest request) {
        boolean contentTypeMatched = request.getContentType() != null && (request.getContentType().contains("x-www-form-urlencoded"));
        // A body of unknown length reports -1 and so takes the raw-body path even when it is
        // form-encoded.
        return request.getContentLength() > 0 && contentTypeMatched;
    }

    private static RequestConfig getRequestConfig() {
        // Settings are read from the config singleton on every request, so changes there apply to
        // the next forward.
        return RequestConfig.custom()
                .setConnectionRequestTimeout(ClusterRedirectConfig.getInstance().getConnectionRequestTimeout())
                .setSocketTimeout(ClusterRedirectConfig.getInstance().getSocketTimeout())
                .setConnectTimeout(ClusterRedirectConfig.getInstance().getConnectionTimeout()).build();
    }
}
