/*
 * Runs a workspace server inside the test JVM and reaches it over a loopback HttpServer. setUp
 * starts the module chain on a temp web root, with a proxied ServletContext, then starts the HTTP
 * handler that routes channel, token, version and record requests. Each test drives one path: the
 * connector through the RPC pool, a hand-built serialized invocation posted to the channel, or
 * FunctionalHttpRequest directly. tearDown closes everything in the reverse order of setup and
 * clears WorkContext's static current field, so the next test starts from scratch.
 */
package com.fr.workspace;

import com.fr.base.io.FileAssistUtilsOperator;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.config.InMemoryConfig;
import com.fr.health.activator.ModuleHealActivator;
import com.fr.store.StateServiceActivator;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.exception.WorkspaceNotHitException;
import com.fr.workspace.server.WorkspaceServerEvent;
import com.fr.module.Module;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.security.TestTokens;
import com.fr.serialization.GZipSerializerWrapper;
import com.fr.serialization.SerializerHelper;
import com.fr.stable.StableUtils;
import com.fr.startup.WorkspaceRegister;
import com.fr.startup.web.ServerWorkspaceProvider;
import com.fr.workspace.connect.WorkspaceClient;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.engine.WorkspaceActivator;
import com.fr.workspace.engine.channel.http.FunctionalHttpRequest;
import com.fr.workspace.engine.server.WorkspaceServerActivator;
import com.fr.workspace.resource.WorkResource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.servlet.ServletContext;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A remote workspace over loopback HTTP: the server's workspace modules (with the workspace server
 * module handling RPC messages) run on a temp folder, and the workspace connector of the same
 * program connects to it and works on the server's files through the RPC proxy pool. The HTTP
 * endpoints under /remote/design belong to the web layer, which is not part of this code; the
 * handler below only issues the token, reports the version and passes channel bodies to
 * WorkContext.handleMessage.
 */
public class RemoteWorkspaceTest {

    /**
     * Temp folder that the ServletContext proxy reports as the real path; the tests look for
     * server files under its WEB-INF folder.
     */
    private File webRoot;
    private Module root;
    private HttpServer http;
    private WorkspaceClient client;
    /**
     * The HttpServer thread reads this and the test thread writes it, hence volatile; when false,
     * /record answers 404.
     */
    private volatile boolean recordServed = true;
    private final InMemoryConfig config = new InMemoryConfig();

    @Before
    public void setUp() throws Exception {
        webRoot = Files.createTempDirectory("plug-remote").toFile();
        final String realRoot = webRoot.getAbsolutePath();
        // The proxy answers getRealPath with the temp folder for any argument, and every other
        // method returns null, so a ServletContext method with a primitive return type would throw
        // NullPointerException on unboxing.
        ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ServletContext.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getRealPath".equals(method.getName()) ? realRoot : null;
                    }
                });
        // the state service, which the server's heartbeat service keeps its beats in, as
        // server-startup.xml starts it: standalone, the configured type
        config.start();
        root = ActivatorToolBox.simpleLink(new WorkspaceRegister(), new WorkspaceActivator(),
                new ServerWorkspaceProvider(), new ModuleHealActivator(), new StateServiceActivator(),
                new WorkspaceServerActivator());
        // Registered before root.start(), so the singleton is already in place when the modules
        // start.
        root.setSingleton(ServletContext.class, context);
        root.start();

        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort(); backlog 0 asks for the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/remote/design", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    // The body is read in full before routing, whatever the path.
                    byte[] body = ResourceIOUtils.inputStream2Bytes(exchange.getRequestBody());
                    String path = exchange.getRequestURI().getPath();
                    byte[] reply;
                    // endsWith matches the last path segment, and the channel body goes unchanged
                    // to WorkContext.handleMessage, whose bytes become the reply.
                    if (path.endsWith("/channel")) {
                        reply = WorkContext.handleMessage(body);
                    } else if (path.endsWith("/token")) {
                        // The token is issued with the username as both of its first two
                        // arguments.
                        String user = formValue(new String(body, StandardCharsets.UTF_8), "username");
                        reply = json(TestTokens.issue(user, user, 60000));
                    } else if (path.endsWith("/version")) {
                        reply = json(WorkContext.getVersion());
                    } else if (path.endsWith("/record") && !recordServed) {
                        // a server without the record endpoint
                        reply = "no such page".getBytes(StandardCharsets.UTF_8);
                        // This branch returns early, and the finally block still closes the
                        // exchange.
                        exchange.sendResponseHeaders(404, reply.length);
                        exchange.getResponseBody().write(reply);
                        return;
                    } else {
                        // Any other path, including /record while recordServed is true, gets
                        // {"data":"ok"}.
                        reply = json("ok");
                    }
                    // The content length must be sent before the body is written, and it equals
                    // reply.length.
                    exchange.sendResponseHeaders(200, reply.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply);
                    out.close();
                } catch (Exception e) {
                    try {
                        // -1 sends a 500 with no body; if the headers were already sent, this call
                        // throws and the exception is swallowed.
                        exchange.sendResponseHeaders(500, -1);
                    } catch (Exception ignore) {
                    }
                } finally {
                    // Runs on every branch, including the early 404 return and the failure path.
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /**
     * Wraps the value in a one-field JSON object; "ok" becomes {"data":"ok"}.
     */
    private static byte[] json(String data) {
        return ("{\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static String formValue(String form, String key) throws Exception {
        for (String pair : form.split("&")) {
            // The limit of 2 splits only at the first '=', so the value may itself contain '='; a
            // pair with no '=' whose key matches would fail on kv[1], and the handler turns that
            // failure into a 500.
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key)) {
                // the client encodes each value once more before the form encoding
                return URLDecoder.decode(URLDecoder.decode(kv[1], "UTF-8"), "UTF-8");
            }
        }
        // Reached when the key is absent, so the token is then issued for a null user.
        return null;
    }

    @After
    public void tearDown() throws Exception {
        // The null checks cover a setUp that failed partway and a test that already closed the
        // client and set it to null.
        if (client != null) {
            client.close();
        }
        if (http != null) {
            http.stop(0);
        }
        if (root != null) {
            root.stop();
        }
        config.stop();
        // Clears WorkContext's static current workspace by reflection, because the next setUp
        // would otherwise start with the previous test's workspace still set.
        Field current = WorkContext.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        StableUtils.deleteFile(webRoot);
    }

    @Test
    public void designerConnectsAndWorksOnTheServerThroughRpc() throws Exception {
        // Written through the server's local WorkResource, so the relative path lands under
        // WEB-INF of the web root, as the next lines check.
        WorkContext.getWorkResource().write("reportlets/remote.txt", "on the server".getBytes(StandardCharsets.UTF_8));
        File onServer = new File(webRoot, "WEB-INF/reportlets/remote.txt");
        assertTrue(onServer.exists());
        // Listeners may fire on another thread, so events go through a blocking queue, and poll
        // with a timeout waits for them.
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        Listener<WorkspaceConnection> listener = new Listener<WorkspaceConnection>() {
            public void on(Event event, WorkspaceConnection connection) {
                events.add(event + ":" + connection.getUserName());
            }
        };
        // One listener handles both events and records each as "event:username".
        EventDispatcher.listen(WorkspaceServerEvent.CONNECTED, listener);
        EventDispatcher.listen(WorkspaceServerEvent.DISCONNECTED, listener);
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort();
            WorkspaceConnectionInfo info = new WorkspaceConnectionInfo(url, "designer", "secret", null, null, false);
            // testConnection runs before connect, and both use the same connection info.
            assertTrue(WorkContext.getConnector().testConnection(info));
            client = WorkContext.getConnector().connect(info);
            // the client's first heartbeat reaches the server's heartbeat service
            assertEquals(WorkspaceServerEvent.CONNECTED + ":designer", events.poll(10, TimeUnit.SECONDS));

            // a service the server registered for remote use runs there
            assertTrue(client.getPool().get(FileAssistUtilsOperator.class).moveToTrash("reportlets/remote.txt"));
            // The call ran on the server, so the file is gone from the server's disk.
            assertFalse(onServer.exists());

            // the server's WorkResource is registered as local only, so it is not served remotely
            try {
                // fail() runs only if the call returns; the expected outcome is
                // WorkspaceNotHitException.
                client.getPool().get(WorkResource.class).exist("reportlets");
                fail();
            } catch (WorkspaceNotHitException expected) {
            }

            // Setting the client to null keeps tearDown from closing it a second time, and closing
            // it should raise DISCONNECTED.
            client.close();
            client = null;
            assertEquals(WorkspaceServerEvent.DISCONNECTED + ":designer", events.poll(10, TimeUnit.SECONDS));
        } finally {
            // Removed in finally so a failed assertion does not leave the listener registered for
            // later tests.
            EventDispatcher.stopListen(listener);
        }
    }

    @Test
    public void serverRefusesACallWhoseTokenIsSomeoneElses() throws Exception {
        WorkContext.getWorkResource().write("reportlets/kept.txt", "kept".getBytes(StandardCharsets.UTF_8));
        // the call a designer's proxy sends, but carrying a token issued to another user
        Invocation invocation = Invocation.create(FileAssistUtilsOperator.class.getMethod("moveToTrash", String.class),
                "reportlets/kept.txt");
        // The username claims "designer", but the token below belongs to someone-else; this
        // mismatch is the case under test.
        invocation.addMetaData("username", "designer");
        invocation.addMetaData("id", "plug-connection");
        invocation.addMetaData("token", TestTokens.issue("someone-else", "someone-else", 60000));
        // Serialized the same way the proxy does it, gzip-wrapped, and the reply is read back with
        // the gzip-wrapped result serializer.
        byte[] request = SerializerHelper.serialize(invocation, GZipSerializerWrapper.wrap(InvocationSerializer.getDefault()));

        HttpURLConnection channel = (HttpURLConnection) new URL("http://127.0.0.1:" + http.getAddress().getPort()
                + "/remote/design/channel").openConnection();
        channel.setDoOutput(true);
        channel.setRequestMethod("POST");
        channel.getOutputStream().write(request);
        // The refusal comes back as HTTP 200, with the exception carried inside the Result.
        assertEquals(200, channel.getResponseCode());
        Result result = SerializerHelper.deserialize(ResourceIOUtils.inputStream2Bytes(channel.getInputStream()),
                GZipSerializerWrapper.wrap(ResultSerializer.getDefault()));
        channel.disconnect();

        assertNotNull(result.getException());
        // The file is still there, which shows the moveToTrash call never ran.
        assertTrue(new File(webRoot, "WEB-INF/reportlets/kept.txt").exists());
    }

    @Test
    public void answersOtherThan200DoNotUseUpTheConnections() throws Exception {
        // From here on, /record answers 404 with a plain-text body.
        recordServed = false;
        final WorkspaceConnectionInfo info = new WorkspaceConnectionInfo("http://127.0.0.1:" + http.getAddress().getPort(),
                "designer", "secret", null, null, false);
        // Used directly, without a WorkspaceClient, and released in finally.
        final FunctionalHttpRequest request = new FunctionalHttpRequest(info);
        // A single worker thread bounds a hang by the 30 second get timeout, and an assertion
        // failure inside the Runnable reaches the test as an ExecutionException from get.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // more refused records than the connector's pool holds connections
            executor.submit(new Runnable() {
                public void run() {
                    // Ten refused records, each answered with 404. The version call afterwards
                    // still needs a free connection, so if refused answers kept their connections
                    // it would block until the timeout.
                    for (int i = 0; i < 10; i++) {
                        request.record(info);
                    }
                    assertEquals(WorkContext.getVersion(), request.getServerVersion());
                }
            }).get(30, TimeUnit.SECONDS);
        } finally {
            // shutdownNow interrupts the worker if it is still blocked, before the request's
            // connections are released.
            executor.shutdownNow();
            request.release();
        }
    }
}
