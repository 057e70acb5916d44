/*
 * Forwards an incoming servlet request to another cluster node through the Apache HTTP client and
 * copies that node's reply back into the servlet response. redirect builds an outgoing request
 * with the same method and the configured timeouts. It copies every header except Content-Length,
 * rebases the URL onto the target, attaches a body, and executes the request. The caller passes
 * the returned response to translateHttpResponse, which copies status, headers and body and then
 * consumes the entity. Form-encoded bodies are rebuilt from the parsed parameters with no query
 * string on the URL; any other body is copied as raw bytes and the query string is kept.
 */
package com.fr.web.core.cluster;

import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.org.apache.http.Header;
import com.fr.third.org.apache.http.HttpEntity;
import com.fr.third.org.apache.http.HttpEntityEnclosingRequest;
import com.fr.third.org.apache.http.HttpResponse;
import com.fr.third.org.apache.http.NameValuePair;
import com.fr.third.org.apache.http.client.HttpClient;
import com.fr.third.org.apache.http.client.config.RequestConfig;
import com.fr.third.org.apache.http.client.entity.UrlEncodedFormEntity;
import com.fr.third.org.apache.http.client.methods.HttpRequestBase;
import com.fr.third.org.apache.http.client.methods.HttpUriRequest;
import com.fr.third.org.apache.http.entity.ByteArrayEntity;
import com.fr.third.org.apache.http.message.BasicNameValuePair;
import com.fr.third.org.apache.http.util.EntityUtils;
import com.fr.web.core.config.ClusterRedirectConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpClientHandler {


    /**
     * Returns the target node's response unread; its entity is released only when it is passed to
     * translateHttpResponse.
     */
    public HttpResponse redirect(String targetURL, HttpServletRequest httpServletRequest,boolean includeParam) throws Exception {
        HttpClient httpClient = ClusterRedirectHelper.getHttpClient();
        HttpRequestBase httpRequestBase = getHttpRequest(httpServletRequest);
        parseHttpRequest(httpRequestBase, targetURL, httpServletRequest,includeParam);
        FineLoggerFactory.getLogger().debug("try redirect: " + httpRequestBase.getRequestLine());

        return httpClient.execute(httpRequestBase);
    }

    public void translateHttpResponse(HttpResponse response, HttpServletResponse servletResponse) throws Exception {
        servletResponse.setStatus(response.getStatusLine().getStatusCode());
        for (Header header : response.getAllHeaders()) {
            // The body is written again through the servlet response, which chooses its own
            // framing, so a chunked marker is not copied; the check is case-sensitive on both name
            // and value.
            if(header.getName().equals("Transfer-Encoding")&&header.getValue().equals("chunked")){
                continue;
            }
                servletResponse.setHeader(header.getName(), header.getValue());

        }
        try{
            // A reply without a body (HEAD, 204, 304) keeps the target's own Content-Length.
            if (response.getEntity() != null) {
                int size = writeOut(response, servletResponse);
                servletResponse.setHeader("Content-Length", String.valueOf(size));
            }
        }finally {
            // Flushing and consuming run even when copying the body throws, so the committed reply
            // is sent and the client's entity stream is drained and closed.
            servletResponse.flushBuffer();
            EntityUtils.consume(response.getEntity());
        }

    }

    /**
     * Copies the body in 4096-byte chunks and returns the total; e.g. a 10000-byte body is read as
     * 4096, 4096 and 1808, giving 10000. Both streams, including the servlet output stream, are
     * closed on exit.
     */
    private int writeOut(HttpResponse response, HttpServletResponse servletResponse) throws IOException {
        HttpEntity entity = response.getEntity();
        int size = 0;
        try (
                OutputStream os = servletResponse.getOutputStream();
                InputStream is = entity.getContent();
        ) {
            byte[] buffer = new byte[4096];
            int readBytes;

            while ((readBytes = is.read(buffer)) != -1) {
                size += readBytes;
                os.write(buffer, 0, readBytes);
            }
        }
        return size;
    }

    private HttpRequestBase getHttpRequest(HttpServletRequest request) {
        HttpRequestBase httpRequestBase = ClusterRedirectHelper.createHttpRequestBase(request.getMethod());

        // Timeouts are read from ClusterRedirectConfig for each request, so a changed setting
        // applies to the next forward.
        httpRequestBase.setConfig(getRequestConfig());

        return httpRequestBase;
    }


    /**
     * Headers are copied first; the URL and body are then chosen together, because the form branch
     * drops the query string that the raw branch keeps.
     */
    private void parseHttpRequest(HttpRequestBase httpRequestBase, String targetURL, HttpServletRequest httpServletRequest,boolean includeParam) throws Exception {
        parseHeaders(httpRequestBase, httpServletRequest);

        // A servlet container merges query and form-body parameters into getParameterMap and
        // consumes the body stream when parsing them. Rebuilding the body from that map while
        // leaving the query off the URL keeps each parameter from being sent twice.
        if (isNeedToParseBodyUsingParameters(httpServletRequest)) {
            parseParams(targetURL, httpRequestBase, httpServletRequest,false,includeParam);
            parseBodyUsingParameters(httpRequestBase, httpServletRequest);

        } else {
            parseParams(targetURL, httpRequestBase, httpServletRequest,true,includeParam);
            parseBody(httpRequestBase, httpServletRequest);
        }

        // A node chosen earlier in handling is passed to the target as a DestinationNode header;
        // an absent or empty attribute adds nothing.
        String destinationNode = (String) httpServletRequest.getAttribute("DestinationNode");
        if (StringUtils.isNotEmpty(destinationNode)) {
            httpRequestBase.setHeader("DestinationNode", destinationNode);
        }
    }

    /**
     * Strips the local servlet prefix and appends the rest to the target base: e.g. with prefix
     * "/webroot/decision", URI "/webroot/decision/view/report" and base T, the URI becomes T +
     * "/view/report", plus "?" and the query when withQuery is true.
     */
    private void parseParams(String targetURL, HttpRequestBase httpRequestBase, HttpServletRequest httpServletRequest,boolean withQuery,boolean includeParam) throws Exception {
        String requestURL = httpServletRequest.getRequestURI();
        String servletPath = ClusterStatusHelper.getServletPath(includeParam);
        if (requestURL.startsWith(servletPath)) {
            requestURL = requestURL.substring(servletPath.length());
        }

        String realWebUri = targetURL + requestURL;
        if (withQuery) {
            realWebUri += "?" + httpServletRequest.getQueryString();
        }

        // An illegal character in the combined string makes the URI constructor throw, which
        // propagates out of redirect.
        httpRequestBase.setURI(new URI(realWebUri));
    }

    private void parseBody(HttpRequestBase httpRequestBase, HttpServletRequest httpServletRequest) throws Exception {
        // Only methods that carry an entity get a body; for the others, any incoming body is not
        // forwarded. The whole body is buffered in memory.
        if (httpRequestBase instanceof HttpEntityEnclosingRequest) {
            byte[] requestBody = IOUtils.inputStream2Bytes(httpServletRequest.getInputStream());
            ((HttpEntityEnclosingRequest) httpRequestBase).setEntity(new ByteArrayEntity(requestBody));
        }
    }

    private void parseBodyUsingParameters(HttpRequestBase httpRequestBase, HttpServletRequest httpServletRequest) throws Exception {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        // Each value of a multi-valued parameter becomes its own pair, e.g. a=1&a=2 gives two
        // pairs, and all are re-encoded as UTF-8.
        Iterator<Map.Entry<String, String[]>> iter = httpServletRequest.getParameterMap().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = iter.next();
            String[] values = entry.getValue();
            for (String value : values) {
                nvps.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }

        ((HttpEntityEnclosingRequest) httpRequestBase).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
    }

    /**
     * Content-Length is left out because the client computes it from the new entity, and a copied
     * value would clash with it. For each header name only the value returned by getHeader is
     * copied.
     */
    private void parseHeaders(HttpUriRequest httpUriRequest, HttpServletRequest httpServletRequest) {
        Enumeration<?> headerNames = httpServletRequest.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = (String) headerNames.nextElement();
            if (isContentLengthHeader(headerName)) {
                continue;
            }

            httpUriRequest.addHeader(headerName, httpServletRequest.getHeader(headerName));
        }
    }

    /**
     * Returns true for the one header that must not be copied.
     */
    private boolean isContentLengthHeader(String headerName) {
        return headerName.equalsIgnoreCase("content-length");
    }

    private boolean isNeedToParseBodyUsingParameters(HttpServletRequest httpServletRequest) {
        // A substring test, so "application/x-www-form-urlencoded; charset=UTF-8" also counts as
        // form-encoded.
        boolean isFormUrlencoded = httpServletRequest.getContentType() != null && httpServletRequest.getContentType().contains("x-www-form-urlencoded");

        // getContentLength is -1 when the length is unknown, so a form body sent without a length
        // takes the raw-bytes branch.
        return httpServletRequest.getContentLength() > 0 && isFormUrlencoded;
    }

    private RequestConfig getRequestConfig() {
        return RequestConfig.custom()
                .setConnectionRequestTimeout(ClusterRedirectConfig.getInstance().getConnectionRequestTimeout())
                .setSocketTimeout(ClusterRedirectConfig.getInstance().getSocketTimeout())
                .setConnectTimeout(ClusterRedirectConfig.getInstance().getConnectionTimeout())
                .build();
    }
}
