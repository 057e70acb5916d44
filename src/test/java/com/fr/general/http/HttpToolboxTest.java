/*
 * Tests HttpToolbox's post, get and upload against a JDK HttpServer on a free loopback port. A
 * single handler stores the method, raw query, Content-Type, X-Token header and body of the latest
 * request, then answers with the status, bytes and content type the test set beforehand. Each test
 * sets those answer fields, makes one call, and checks both the value returned and what the server
 * recorded. The fields are volatile because the handler runs on server threads, not on the test
 * thread.
 */
package com.fr.general.http;

import com.fr.third.org.apache.http.entity.ContentType;
import com.fr.third.org.apache.http.entity.StringEntity;
import com.fr.third.org.apache.http.entity.mime.MultipartEntityBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * HttpToolbox against a real HTTP server on loopback that records what it receives.
 */
public class HttpToolboxTest {

    private HttpServer server;
    private String base;
    private volatile String method;
    private volatile String query;
    private volatile String body;
    private volatile String contentType;
    private volatile String tokenHeader;
    /**
     * Default answer is 200 with "ok" as UTF-8 text, for tests that do not change it.
     */
    private volatile int status = 200;
    private volatile byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
    private volatile String answerType = "text/plain; charset=UTF-8";

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port; a backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                method = exchange.getRequestMethod();
                query = exchange.getRequestURI().getRawQuery();
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                tokenHeader = exchange.getRequestHeaders().getFirst("X-Token");
                // The body is always decoded as UTF-8, which matches the form and multipart bodies
                // sent in these tests.
                body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", answerType);
                // Content length is set to the exact answer size before the bytes are written.
                exchange.sendResponseHeaders(status, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        // The context "/" matches every path, so "/api" reaches the same handler.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postSendsUtf8FormWithHeadersAndReturnsBody() throws Exception {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // The space, '&', '=' and Chinese characters only survive if the form is percent-encoded
        // as UTF-8, and the Integer 3 must arrive as the text "3".
        params.put("name", "\u62a5\u8868 a&b=c");
        params.put("count", 3);
        answer = "{\"status\":\"\u6210\u529f\"}".getBytes(StandardCharsets.UTF_8);
        String result = HttpToolbox.post(base, params, Collections.singletonMap("X-Token", "t1"));
        assertEquals("{\"status\":\"\u6210\u529f\"}", result);
        assertEquals("POST", method);
        assertEquals("t1", tokenHeader);
        // contentType is the assertion message, so a failure shows what the server received.
        assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> form = decodeForm(body);
        assertEquals("\u62a5\u8868 a&b=c", form.get("name"));
        assertEquals("3", form.get("count"));
    }

    @Test
    public void getPutsParametersInQueryAndReadsBodyInCharset() throws Exception {
        // The answer is GBK bytes with no charset in its Content-Type, so only the "GBK" argument
        // to get can decode it correctly.
        answer = "\u4e2d\u6587".getBytes("GBK");
        answerType = "text/plain";
        // The URL already carries "fixed=1"; the server must see it and the added "q" together in
        // one query, both encoded in GBK.
        String result = HttpToolbox.get(base + "?fixed=1", Collections.singletonMap("q", "\u4e2d x"), "GBK");
        assertEquals("\u4e2d\u6587", result);
        assertEquals("GET", method);
        Map<String, String> q = decodeForm(query, "GBK");
        assertEquals("1", q.get("fixed"));
        assertEquals("\u4e2d x", q.get("q"));
    }

    @Test
    public void errorStatusIsAnIOExceptionCarryingTheStatus() throws Exception {
        status = 500;
        answer = "boom".getBytes(StandardCharsets.UTF_8);
        try {
            // A 500 answer must become an IOException whose message contains the status code.
            HttpToolbox.post(base, Collections.singletonMap("a", "b"));
            fail("a 500 answer was taken as success");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("500"));
        }
    }

    @Test
    public void uploadSendsMultipartOrPutEntity() throws Exception {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addTextBody("key", "\u6587\u4ef6", ContentType.create("text/plain", StandardCharsets.UTF_8));
        builder.addBinaryBody("file", "DATA".getBytes(StandardCharsets.UTF_8), ContentType.DEFAULT_BINARY, "a.bin");
        // Multipart entity: the body must contain the UTF-8 text part, the file name and the
        // binary bytes.
        HttpToolbox.upload(base, builder, StandardCharsets.UTF_8);
        assertEquals("POST", method);
        assertTrue(contentType, contentType.startsWith("multipart/form-data"));
        assertTrue(body, body.contains("\u6587\u4ef6") && body.contains("filename=\"a.bin\"") && body.contains("DATA"));

        // The overload with headers and a request type sends the raw entity as a PUT with the
        // X-Token header.
        HttpToolbox.upload(base, new StringEntity("{}", ContentType.APPLICATION_JSON), Charset.forName("UTF-8"),
                Collections.singletonMap("X-Token", "t2"), HttpRequestType.PUT);
        assertEquals("PUT", method);
        assertEquals("t2", tokenHeader);
        assertEquals("{}", body);
    }

    private static Map<String, String> decodeForm(String text) throws IOException {
        return decodeForm(text, "UTF-8");
    }

    /**
     * Splits on '&' and then at the first '=' of each pair, so every pair needs an '='; without
     * one, indexOf gives -1 and substring throws. URLDecoder also turns '+' back into a space.
     */
    private static Map<String, String> decodeForm(String text, String charset) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
