/*
 * Runs an embedded Jetty server on a loopback port chosen at start, with one catch-all servlet
 * whose behavior depends on the request. A /node/ path stands in for another cluster node. The
 * parameters forward, failWith, restart and redirectTimeout route to the WebUtils and cluster
 * helpers under test, and sessionRole sets a session attribute. Otherwise the servlet echoes
 * WebUtils.parameters4SessionIDInfor, the client address and the page number as JSON. Tests mostly
 * go through call, a GET whose answer is parsed as JSON. Errors in the servlet are kept in
 * failure, so a test can see ones that happen after the headers are sent.
 */
package com.fr.web.utils;

import com.fr.base.TemplateUtils;
import com.fr.general.http.HttpToolbox;
import com.fr.json.JSONObject;
import com.fr.security.TestTokens;
import com.fr.locale.InterProviderFactory;
import com.fr.config.InMemoryConfig;
import com.fr.web.RestartReminder;
import com.fr.web.core.cluster.ClusterRedirectExceptionHandler;
import com.fr.web.core.cluster.HttpClientHandler;
import com.fr.module.Module;
import com.fr.module.ModuleRole;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.web.ImageDataUrlCacheManager;
import com.fr.script.Calculator;
import com.fr.stable.ProductConstants;
import com.fr.web.ImportJsCssProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.Point;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WebUtils as a servlet of the program uses it, on an embedded Jetty: the request's parameters
 * collected with the logged-in user taken from the JWT, written back with printAsJSON.
 */
public class WebUtilsTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    private Server server;
    private ServletContextHandler context;
    /**
     * base is scheme, host and port only; url adds /decision/view, the path most requests use.
     */
    private String base;
    private String url;
    /**
     * volatile because the Jetty request thread writes it and the test thread reads it.
     */
    private volatile Exception failure;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose; the real port is read from the connector after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS enables HTTP sessions, which the sessionRole branch needs.
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                try {
                    // Checked first because the forward branch sends its request under base +
                    // "/node", which must be answered here rather than forwarded again.
                    if (req.getRequestURI().startsWith("/node/")) {
                        // another cluster node answering with a five byte page
                        resp.setContentLength(5);
                        resp.getOutputStream().write("hello".getBytes("UTF-8"));
                        return;
                    }
                    if (req.getParameter("forward") != null) {
                        HttpClientHandler handler = new HttpClientHandler();
                        // redirect sends the request on to the node URL, and translateHttpResponse
                        // copies that answer into this response.
                        handler.translateHttpResponse(handler.redirect(base + "/node", req, false), resp);
                        return;
                    }
                    if (req.getParameter("failWith") != null) {
                        JSONObject extra = new JSONObject();
                        extra.put("user", "bob");
                        // Code 21300 and the message come back as errorCode and errorMsg, and the
                        // extra JSON fields are merged into the same answer.
                        WebUtils.flushFailureMessageAutoClose(req, resp, 21300, req.getParameter("failWith"), extra);
                        return;
                    }
                    if (req.getParameter("restart") != null) {
                        RestartReminder.getInstance().showRestartMessageOnBrowser(resp);
                        return;
                    }
                    if (req.getParameter("redirectTimeout") != null) {
                        new ClusterRedirectExceptionHandler().redirectTimeout("node-2", req, resp);
                        return;
                    }
                    if (req.getParameter("sessionRole") != null) {
                        // Set before the parameters are collected, so the collected map can
                        // include this value held on the server side.
                        req.getSession(true).setAttribute("fine_role", req.getParameter("sessionRole"));
                    }
                    JSONObject out = new JSONObject();
                    for (Map.Entry<String, Object> entry : WebUtils.parameters4SessionIDInfor(req).entrySet()) {
                        // Each value is passed through String.valueOf, so the JSON holds strings
                        // only, and a null value becomes "null".
                        out.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                    out.put("ip", WebUtils.getIpAddr(req));
                    out.put("pn", WebUtils.receivePageNumber(req));
                    WebUtils.printAsJSON(resp, out);
                } catch (Exception e) {
                    failure = e;
                    // Kept for the test, then rethrown wrapped so that Jetty also answers with an
                    // error.
                    throw new IOException(e);
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        // The server has one connector, the one built from the address given in setUp.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        url = base + "/decision/view";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void userComesFromTokenNotFromRequestParameters() throws Exception {
        String token = TestTokens.issue("alice", "Alice A", 60000);
        Map<String, String> params = new HashMap<String, String>();
        params.put("a", "1");
        // The request names another user in both user parameters; the user from the token must win
        // over them.
        params.put("fine_username", "mallory");
        params.put("fr_username", "mallory");
        // The JSON in __parameters__ is unpacked, so b comes back as its own entry.
        params.put("__parameters__", "{\"b\":\"2\"}");
        // fr_locale comes back under __locale__.
        params.put("fr_locale", "en_US");

        JSONObject jo = call(params, Collections.singletonMap("Authorization", "Bearer " + token));

        assertEquals("1", jo.getString("a"));
        assertEquals("2", jo.getString("b"));
        assertEquals("alice", jo.getString("fine_username"));
        assertEquals("alice", jo.getString("fr_username"));
        assertEquals("Alice A", jo.getString("fine_display_name"));
        assertEquals("en_US", jo.getString("__locale__"));
    }

    @Test
    public void tokenInCookieIsReadWhenNoParameterOrHeader() throws Exception {
        String token = TestTokens.issue("bob", "Bob", 60000);
        // No token parameter and no Authorization header, so the fine_auth_token cookie is the
        // only source of the user.
        JSONObject jo = call(Collections.<String, String>emptyMap(), Collections.singletonMap("Cookie", "fine_auth_token=" + token));
        assertEquals("bob", jo.getString("fine_username"));
    }

    @Test
    public void tokenInCookieIsReadWhenTheAuthorizationHeaderIsNotABearerToken() throws Exception {
        String token = TestTokens.issue("bob", "Bob", 60000);
        Map<String, String> headers = new HashMap<String, String>();
        // An Authorization header that is not a Bearer token is passed over and the cookie is read
        // instead.
        headers.put("Authorization", "Basic Ym9iOnNlY3JldA==");
        headers.put("Cookie", "fine_auth_token=" + token);
        JSONObject jo = call(Collections.<String, String>emptyMap(), headers);
        assertEquals("bob", jo.getString("fine_username"));
    }

    @Test
    public void forgedOrExpiredTokenGivesNoUser() throws Exception {
        String token = TestTokens.issue("alice", "Alice", 60000);
        String[] parts = token.split("\\.");
        // Keeps the header and signature but swaps in another payload, so the signature no longer
        // matches; the answer must then have no user at all, not even the one from the request
        // parameter.
        String forged = parts[0] + "." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"sub\":\"root\"}".getBytes("UTF-8")) + "." + parts[2];
        Map<String, String> params = Collections.singletonMap("fine_username", "mallory");

        JSONObject jo = call(params, Collections.singletonMap("Authorization", "Bearer " + forged));
        assertFalse(jo.toString(), jo.has("fine_username"));

        // The test relies on a lifetime of 1 being over after the 5 ms sleep below.
        String expired = TestTokens.issue("alice", "Alice", 1);
        Thread.sleep(5);
        jo = call(params, Collections.singletonMap("Authorization", "Bearer " + expired));
        assertFalse(jo.toString(), jo.has("fine_username"));
    }

    @Test
    public void serverSideUserParameterSurvivesAndClientOneIsDropped() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionRole", "manager");
        params.put("fine_position", "boss");
        // fine_role comes from the session and survives, while fine_position sent by the client is
        // dropped.
        JSONObject jo = call(params, Collections.<String, String>emptyMap());
        assertEquals("manager", jo.getString("fine_role"));
        assertFalse(jo.has("fine_position"));
    }

    @Test
    public void forwardedAddressAndPageNumber() throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        // A forwarded-for value of "unknown" is passed over and the Proxy-Client-IP header is
        // used.
        headers.put("x-forwarded-for", "unknown");
        headers.put("Proxy-Client-IP", "10.0.0.7");
        JSONObject jo = call(Collections.singletonMap("pn", "-3"), headers);
        assertEquals("10.0.0.7", jo.getString("ip"));
        // A negative page number comes back as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, jo.getInt("pn"));

        // 2.7 is cut down to 2; with no proxy headers the address is the connecting peer,
        // 127.0.0.1.
        jo = call(Collections.singletonMap("pn", "2.7"), Collections.<String, String>emptyMap());
        assertEquals("127.0.0.1", jo.getString("ip"));
        assertEquals(2, jo.getInt("pn"));
    }

    @Test
    public void jsonAnswerIsUtf8Json() throws Exception {
        // The parameter is one percent-encoded UTF-8 character, which must come back as the same
        // character in the JSON body.
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "?x=%E4%B8%AD").openConnection();
        try {
            assertEquals(200, conn.getResponseCode());
            String type = conn.getContentType();
            // The content type must name utf-8, compared without regard to case.
            assertTrue(type, type.toLowerCase().contains("utf-8"));
            String body = new String(com.fr.third.org.apache.commons.io.IOUtils.toByteArray(conn.getInputStream()), "UTF-8");
            assertEquals("\u4e2d", new JSONObject(body).getString("x"));
        } finally {
            conn.disconnect();
        }
    }

    @Test
    public void failureMessageCarriesCodeMessageAndExtras() throws Exception {
        JSONObject jo = call(Collections.singletonMap("failWith", "user not found"), Collections.<String, String>emptyMap());
        assertEquals(21300, jo.getInt("errorCode"));
        assertEquals("user not found", jo.getString("errorMsg"));
        assertEquals("bob", jo.getString("user"));
    }

    @Test
    public void restartAndRedirectErrorPagesFillTheirTemplates() throws Exception {
        RestartReminder.getInstance().setTitle("Restart needed");
        RestartReminder.getInstance().setMessage("A plugin was installed");
        String page = HttpToolbox.get(url, Collections.singletonMap("restart", "1"), "UTF-8", Collections.<String, String>emptyMap());
        assertTrue(page, page.contains("<title>Restart needed</title>") && page.contains("A plugin was installed"));

        // With Accept-Language set to en-US, the heading must hold the US-English text for the
        // timeout, and no unfilled ${ placeholder may remain.
        page = HttpToolbox.get(url, Collections.singletonMap("redirectTimeout", "1"), "UTF-8", Collections.singletonMap("Accept-Language", "en-US"));
        String result = InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Redirect_Node_Timeout", Locale.US);
        assertTrue(page, page.contains("<h1>" + result + "</h1>") && !page.contains("${"));
    }

    @Test
    public void linksAndServletURLStartWithTheWebContext() throws Exception {
        // One path is relative and one starts with a slash; both must come out under /webroot with
        // a single slash between.
        ImportJsCssProvider imports = new ImportJsCssProvider() {
            public String[] getCSSImport() {
                return new String[]{"css/a.css"};
            }

            public String[] getJSImport() {
                return new String[]{"/js/b.js"};
            }

            public String getNameSpace() {
                return "TestImports";
            }
        };
        Calculator cal = Calculator.createCalculator();
        // what the start reads from the servlet context
        ProductConstants.setWebContextName("webroot");
        try {
            assertTrue(WebUtils.getCSSLinks(cal, imports).contains("href=\"/webroot/css/a.css\""));
            assertTrue(WebUtils.getJSLinks(cal, imports, true).contains("src=\"/webroot/js/b.js\""));
            assertEquals("/webroot /webroot/decision", TemplateUtils.render("${fineContextPath} ${fineServletURL}", cal));
            assertEquals("an unknown name renders empty", "/webroot|", TemplateUtils.render("${fineContextPath}|${noSuchName}", cal));
            // An empty context name leaves the paths starting at /decision with nothing before it.
            ProductConstants.setWebContextName("");
            assertEquals(" /decision", TemplateUtils.render("${fineContextPath} ${fineServletURL}", cal));
        } finally {
            // Set back to null in finally, since the context name is static and would otherwise
            // reach later tests.
            ProductConstants.setWebContextName(null);
        }
    }

    @Test
    public void resourcePathWithAParentSegmentIsInvalid() {
        assertFalse(WebUtils.invalidResourcePath("/com/fr/web/a..b.js"));
        assertTrue(WebUtils.invalidResourcePath("/com/fr/web/../a.js"));
    }

    @Test
    public void forwardedHeadAnswerKeepsTheNodesStatusAndLength() throws Exception {
        // the forward finds the servlet path through the servlet context of the module tree
        Module root = ActivatorToolBox.simpleLink();
        ModuleRole.Root.set(root);
        root.setSingleton(ServletContext.class, context.getServletContext());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?forward=1").openConnection();
            // A HEAD request has no body, yet the status and the five-byte length of the node's
            // answer must both come through.
            conn.setRequestMethod("HEAD");
            try {
                assertEquals(200, conn.getResponseCode());
                assertEquals(5, conn.getContentLength());
                // the headers go out before the body is copied, so a failure shows only here
                assertNull(failure);
            } finally {
                conn.disconnect();
            }
        } finally {
            ModuleRole.Root.release();
        }
    }

    @Test
    public void imageUrlIsStoredAndFoundInAPlainReportMap() {
        ImageDataUrlCacheManager cache = ImageDataUrlCacheManager.getInstance();
        // The cache is nested: session id to a map keyed by sheet index, then cell Point to URL,
        // so the session and sheet maps go in before the URL.
        cache.putSessionID2Map(new HashMap<Integer, Map<Point, String>>(), "image-session");
        cache.putSheetIndex2Map(new HashMap<Point, String>(), "image-session", 0);
        cache.putImageUrl2Map("image-session", 0, new Point(1, 2), "url-1");
        assertEquals("url-1", cache.getImageDataUrl("image-session", 0, new Point(1, 2)));
    }

    /**
     * Sends a GET with UTF-8 parameters and the given headers and parses the body as JSON; a body
     * that is not JSON makes the JSONObject constructor throw.
     */
    private JSONObject call(Map<String, String> params, Map<String, String> headers) throws Exception {
        return new JSONObject(HttpToolbox.get(url, params, "UTF-8", headers));
    }
}
