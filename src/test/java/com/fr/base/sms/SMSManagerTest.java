/*
 * Runs SMSManager and MarketApiClient against a local HTTP server. A SiteTransformer registered
 * for every kind starting with sms_ sends each cloud call to that server. The server's handler
 * records the path, decodes the form body, and answers with the JSON and status code set for that
 * path. The tests then check which paths were hit, the posted fields and their HMAC signature, the
 * values stored in MarketConfig, and the errors raised. The previous transformers are saved in
 * setUp and put back in tearDown, which also calls SMSManager.reset.
 */
package com.fr.base.sms;

import com.fr.base.top.MarketApiClient;
import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.config.MarketConfig;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.SiteTransformer;
import com.fr.config.InMemoryConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SMS account and token calls of SMSManager against a stand-in vendor service on loopback; the
 * cloud site addresses are pointed at it through the program's SiteTransformer extension.
 */
public class SMSManagerTest {

    /**
     * Collection name under which the transformer is registered and later cleared.
     */
    private static final String TRANSFORMER = "SiteTransformer";

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();
    private SiteTransformer[] oldTransformers;
    private HttpServer server;
    /**
     * Filled on the server's handler thread and read on the test thread, hence the synchronized
     * list and the concurrent maps.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Map<String, String>> forms = new ConcurrentHashMap<String, Map<String, String>>();
    /**
     * Response body and status per path; a path without an entry gets {} with status 200.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();

    @Before
    public void setUp() throws IOException {

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Drops the leading slash, so a request for /sms_info is recorded as sms_info.
                String path = exchange.getRequestURI().getPath().substring(1);
                paths.add(path);
                // Decoded into a sorted map; an empty body gives an empty map.
                forms.put(path, decodeForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                String answer = answers.get(path);
                byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                Integer status = statuses.get(path);
                // The length given must equal the bytes written below, because sendResponseHeaders
                // fixes the response length.
                exchange.sendResponseHeaders(status == null ? 200 : status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        oldTransformers = StableFactory.getMarkedObjectsFromCollection(TRANSFORMER, SiteTransformer.class);
        StableFactory.registerMarkedObjectToCollection(TRANSFORMER, new SiteTransformer() {
            @Override
            public boolean match(String kind) {
                return kind.startsWith("sms_");
            }

            @Override
            public String transform(String kind) {
                return base + kind;
            }

            @Override
            public String transform() {
                return base;
            }

            @Override
            public int currentAPILevel() {
                return 1;
            }

            @Override
            public String mark4Provider() {
                return "test";
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        StableFactory.clearMarkedObjectCollection(TRANSFORMER);
        // Puts the earlier transformers back only if there were any, after clearing the one added
        // here.
        if (oldTransformers.length > 0) {
            StableFactory.registerMarkedObjectToCollection(TRANSFORMER, oldTransformers);
        }
        SMSManager.reset();
    }

    @Test
    public void accountInfoRequestIsSignedAndAnswerParsed() throws Exception {
        MarketConfig.getInstance().setSmsAppKey("key1");
        MarketConfig.getInstance().setSmsAppSecret("secret1");
        // With key and secret already set, the test expects sms_info to be the only request.
        answers.put("sms_info", "{\"status\":\"success\",\"data\":{\"balance\":12.5}}");

        JSONObject info = SMSManager.getInstance().getSMSAccountInfo();

        assertEquals(12.5, info.getJSONObject("data").getDouble("balance"), 0);
        assertEquals(Collections.singletonList("sms_info"), paths);
        Map<String, String> form = forms.get("sms_info");
        assertEquals("key1", form.get("app_key"));
        assertEquals("hmac", form.get("sign_method"));
        assertEquals("1.0", form.get("v"));
        // The sign must equal the HMAC that hmacSign computes from the other received fields and
        // the secret.
        assertEquals(hmacSign(form, "secret1"), form.get("sign"));
    }

    @Test
    public void accountInfoFetchesTokenWithForumLoginAndStoresIt() throws Exception {
        MarketConfig.getInstance().setBbsUsername("alice");
        MarketConfig.getInstance().setBbsPassword("pw");
        // No key is set, so getAccountInfo is expected to fetch one through sms_app using the
        // forum login, store it, and then call sms_info with it.
        answers.put("sms_app", "{\"status\":\"success\",\"data\":{\"app_key\":\"k2\",\"app_secret\":\"s2\"}}");
        answers.put("sms_info", "{\"data\":{\"balance\":3,\"testSMSNum\":2}}");

        Map<String, Object> info = SMSManager.getInstance().getAccountInfo();

        assertEquals("alice", forms.get("sms_app").get("username"));
        assertEquals("pw", forms.get("sms_app").get("password"));
        assertEquals("k2", MarketConfig.getInstance().getSmsAppKey());
        assertEquals("s2", MarketConfig.getInstance().getSmsAppSecret());
        assertEquals("k2", forms.get("sms_info").get("app_key"));
        assertEquals(Boolean.TRUE, info.get("isSMSApplied"));
        // The integer 3 in the answer comes back as the Double 3.0, and testSMSNum feeds
        // testRemain.
        assertEquals(3.0, (Double) info.get("balance"), 0);
        assertEquals(2, info.get("testRemain"));
    }

    @Test
    public void failedTokenAnswerLeavesSmsUnapplied() throws Exception {
        MarketConfig.getInstance().setBbsUsername("alice");
        // The answer carries keys but has status failed, so the keys must not be stored and
        // sms_info is never called.
        answers.put("sms_app", "{\"status\":\"failed\",\"data\":{\"app_key\":\"k\",\"app_secret\":\"s\"}}");

        Map<String, Object> info = SMSManager.getInstance().getAccountInfo();

        assertEquals(Boolean.FALSE, info.get("isSMSApplied"));
        assertFalse(MarketConfig.getInstance().isSMSTokenAvailable());
        assertEquals(Collections.singletonList("sms_app"), paths);
    }

    @Test
    public void sendRequestCarriesTemplateAndNumberAndABadNumberNeverLeaves() throws Exception {
        MarketApiClient client = new MarketApiClient("key1", "secret1");
        JSONObject param = new JSONObject();
        param.put("username", "\u5f20\u4e09");

        // No answer is set for sms_send, so the raw response is the default {}.
        DefaultMarketApiResponse rsp = client.execute(new SendSMSRequest().setTemplateCode("T1").setRecNum("13800000000").setParam(param));

        assertEquals("{}", rsp.getResponse());
        Map<String, String> form = forms.get("sms_send");
        assertEquals("T1", form.get("template_code"));
        assertEquals("13800000000", form.get("rec_num"));
        // The param object travels as JSON text in one form field, with its non-ASCII text intact.
        assertEquals("\u5f20\u4e09", new JSONObject(form.get("param")).getString("username"));
        assertEquals(hmacSign(form, "secret1"), form.get("sign"));
        try {
            // A number with a + prefix is rejected with ApiException before any request is made,
            // so the path count stays at one.
            client.execute(new SendSMSRequest().setTemplateCode("T1").setRecNum("+8613800000000").setParam(param));
            fail("a malformed number was sent");
        } catch (ApiException expected) {
        }
        assertEquals(1, paths.size());
    }

    @Test
    public void vendorErrorStatusIsAnApiException() throws Exception {
        MarketConfig.getInstance().setSmsAppKey("key1");
        MarketConfig.getInstance().setSmsAppSecret("secret1");
        // A 502 from the server must raise ApiException instead of being parsed.
        statuses.put("sms_info", 502);
        try {
            SMSManager.getInstance().getSMSAccountInfo();
            fail("a 502 answer was taken as account info");
        } catch (ApiException expected) {
        }
    }

    @Test
    public void sendIsRefusedWithoutLicence() throws Exception {
        MarketConfig.getInstance().setSMSOpen(true);
        MarketConfig.getInstance().setSmsAppKey("key1");
        MarketConfig.getInstance().setSmsAppSecret("secret1");

        // Even with SMS switched on and keys set, sending returns false, SMS reports as disabled,
        // and no request reaches the server.
        assertFalse(SMSManager.getInstance().sendSMS("T1", "13800000000", new JSONObject(), "alice"));
        assertFalse(SMSManager.isSMSEnable());
        assertTrue(paths.isEmpty());
    }

    /**
     * Rebuilds the expected sign from the form fields. Fields are sorted by name, sign itself is
     * skipped, and each name is followed by its value; the result is hashed with HmacMD5 under the
     * secret and written as uppercase hex. For example, app_key=key1 and v=1.0 give the text
     * app_keykey1v1.0, and the 16 MAC bytes give 32 hex characters.
     */
    private static String hmacSign(Map<String, String> form, String secret) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(form).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // b & 0xFF turns a negative byte into the range 0 to 255 so that %02X prints two
            // digits; for example, -1 becomes FF.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Splits on & and then at the first =, URL-decoding both name and value; the TreeMap keeps the
     * names sorted.
     */
    private static Map<String, String> decodeForm(String text) throws IOException {
        Map<String, String> map = new TreeMap<String, String>();
        if (text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads chunks of up to 4096 bytes until read returns -1 at the end of the stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
