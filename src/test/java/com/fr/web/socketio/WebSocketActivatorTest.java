/*
 * Starts the socket.io module through a module tree with one activator and checks it from outside
 * with real clients: a raw HTTP polling request, the socket.io Java client over websocket, a bare
 * TCP socket, and a TLS client that trusts a newly generated key store. setUp saves the five
 * WebSocketConfig values the tests change and forces loopback as the host. tearDown closes the
 * client, stops the tree and clears the static server and startup flag, then writes the saved
 * values back and reads them back. Ports come from freePort, and two tests hold a port busy to
 * check how the activator chooses among configured ports.
 */
package com.fr.web.socketio;

import com.fr.config.InMemoryConfig;
import com.fr.module.Module;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.network.NetworkUtils;
import com.fr.stable.lifecycle.LifecycleFatalError;
import com.fr.third.socketio.AckRequest;
import com.fr.third.socketio.SocketIOClient;
import com.fr.third.socketio.MultiTypeArgs;
import com.fr.third.socketio.listener.ConnectListener;
import com.fr.third.socketio.listener.DisconnectListener;
import com.fr.third.socketio.listener.MultiTypeEventListener;
import com.fr.third.socketio.listener.DataListener;
import com.fr.web.WebSocketConfig;
import com.fr.stable.StableUtils;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The socket.io module: WebSocketActivator starts a netty-socketio server from WebSocketConfig on
 * a loopback port, listeners registered under the module keys are attached, and an event sent
 * through WebSocketToolBox reaches a socket.io client.
 */
public class WebSocketActivatorTest {

    /**
     * Keeps configuration in memory for each test; the WebSocketConfig singleton outlives it,
     * hence the save and restore around each test.
     */
    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    private Module root;
    private Socket socket;
    private String hostName;
    /**
     * The configured ports as an array, since setPort takes several ports in order of preference.
     */
    private Integer[] ports;
    private WebSocketProtocol protocol;
    private String keyStore;
    private String keyStorePassword;

    @Before
    public void setUp() {
        // the config object outlives the in-memory daos, so what the tests set is put back after
        WebSocketConfig config = WebSocketConfig.getInstance();
        hostName = config.getHostName();
        ports = config.getPort();
        protocol = config.getProtocol();
        keyStore = config.getKeyStore();
        keyStorePassword = config.getKeyStorePassword();
        // The server binds loopback only, and every client below connects to 127.0.0.1.
        config.setHostName("127.0.0.1");
    }

    @After
    public void tearDown() {
        // socket is null when the test closed it itself or never created it.
        if (socket != null) {
            socket.disconnect();
            socket.close();
        }
        if (root != null) {
            root.stop();
        }
        // The static server reference and the startup flag are cleared after the tree stops, so
        // the next test's activator starts from nothing.
        SocketIOServerFactory.setSocketIOServer(null);
        WebSocketEnv.setStatus(false);
        WebSocketConfig config = WebSocketConfig.getInstance();
        config.setHostName(hostName);
        config.setPort(ports);
        config.setProtocol(protocol);
        config.setKeyStore(keyStore);
        config.setKeyStorePassword(keyStorePassword);
        // a holder keeps the value it last read and answers it once the daos are gone, so read back
        assertEquals(hostName + keyStore + keyStorePassword + protocol + Arrays.toString(ports),
                config.getHostName() + config.getKeyStore() + config.getKeyStorePassword() + config.getProtocol()
                        + Arrays.toString(config.getPort()));
    }

    /**
     * Binds port 0 on loopback to get a port the system chooses, then closes it before returning,
     * so the caller receives a port number that nothing holds at that moment.
     */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        try {
            return s.getLocalPort();
        } finally {
            s.close();
        }
    }

    @Test
    public void eventSentByTheServerReachesAConnectedClient() throws Exception {
        // the first configured port is taken, so the server must settle on the second
        ServerSocket busy = new ServerSocket();
        busy.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        int port = freePort();
        try {
            // The busy port is listed first and the free one second; connectSendAndStop then
            // expects the server on the second.
            WebSocketConfig.getInstance().setPort(busy.getLocalPort(), port);
            connectSendAndStop(port);
        } finally {
            busy.close();
        }
    }

    /**
     * Registers connect, event, disconnect and multi-type listeners on the tree before starting
     * it, then makes round trips in both directions and stops the server. Each queue holds four
     * entries and add throws IllegalStateException when full, so a fifth callback of one kind
     * would fail inside its listener.
     */
    private void connectSendAndStop(int port) throws Exception {
        final BlockingQueue<String> connected = new ArrayBlockingQueue<String>(4);
        final BlockingQueue<String> fromClient = new ArrayBlockingQueue<String>(4);
        root = ActivatorToolBox.simpleLink(new WebSocketActivator());
        root.addMutable(ConnectKey.KEY, ConnectHolder.build(new ConnectListener() {
            public void onConnect(SocketIOClient client) {
                connected.add(client.getSessionId().toString());
            }
        }));
        root.addMutable(EventKey.KEY, EventHolder.build("plug-ask", String.class, new DataListener<String>() {
            public void onData(SocketIOClient client, String data, AckRequest ackSender) {
                fromClient.add(data);
            }
        }));
        final BlockingQueue<String> disconnected = new ArrayBlockingQueue<String>(4);
        root.addMutable(DisconnectKey.KEY, DisconnectHolder.build(new DisconnectListener() {
            public void onDisconnect(SocketIOClient client) {
                disconnected.add(client.getSessionId().toString());
            }
        }));
        final BlockingQueue<String> multi = new ArrayBlockingQueue<String>(4);
        // The listener gets its arguments converted to String and Integer by index, so emitting
        // "two", 2 gives "two/2".
        root.addMutable(MultiTypeEventKey.KEY, new MultiTypeEventHolder("plug-pair", new MultiTypeEventListener() {
            public void onData(SocketIOClient client, MultiTypeArgs data, AckRequest ackSender) {
                multi.add(data.<String>get(0) + "/" + data.<Integer>get(1));
            }
        }, String.class, Integer.class));
        root.start();
        assertTrue(WebSocketEnv.isStartup());
        // The port is no longer bindable, which shows the server holds this second configured
        // port.
        assertFalse(NetworkUtils.bindable(port));

        // browsers open the socket from the web server's page, another origin, by long polling first
        java.net.HttpURLConnection polling = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + port + "/socket.io/?EIO=3&transport=polling").openConnection();
        // The Origin names a different port from the server's; the check below accepts either a
        // wildcard or that origin echoed back.
        polling.setRequestProperty("Origin", "http://127.0.0.1:8075");
        assertEquals(200, polling.getResponseCode());
        String allowed = polling.getHeaderField("Access-Control-Allow-Origin");
        assertTrue(allowed, "*".equals(allowed) || "http://127.0.0.1:8075".equals(allowed));
        polling.disconnect();

        IO.Options options = new IO.Options();
        // forceNew gives a fresh connection, no reconnection means a failed connect is not
        // retried, and websocket only skips the polling handshake.
        options.forceNew = true;
        options.reconnection = false;
        options.transports = new String[]{"websocket"};
        socket = IO.socket("http://127.0.0.1:" + port + WebSocketConstants.SYSTEM_NAMESPACE, options);
        final BlockingQueue<Object> received = new ArrayBlockingQueue<Object>(4);
        socket.on("plug-greet", new Emitter.Listener() {
            public void call(Object... args) {
                // Keeps the first argument, or an empty string when the event carries none.
                received.add(args.length > 0 ? args[0] : "");
            }
        });
        // the client buffers events that arrive before it has seen its own connect, and hands
        // them on with the event name as the first argument: send only once it is connected
        final BlockingQueue<Object> clientConnected = new ArrayBlockingQueue<Object>(4);
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            public void call(Object... args) {
                clientConnected.add(Boolean.TRUE);
            }
        });
        socket.connect();

        // The server-side session id, or null if no connect arrives within ten seconds.
        String sessionId = connected.poll(10, TimeUnit.SECONDS);
        assertNotNull("client saw no connect", clientConnected.poll(10, TimeUnit.SECONDS));
        assertNotNull("client did not connect", sessionId);
        assertTrue(WebSocketToolBox.getAllClientSessionID().contains(sessionId));
        // Sent to that one session; the plug-greet listener above puts the first argument into
        // received.
        WebSocketToolBox.sendEvent(sessionId, "plug-greet", new Object[]{"hello client"});
        assertEquals("hello client", received.poll(10, TimeUnit.SECONDS));

        socket.emit("plug-ask", "hello server");
        assertEquals("hello server", fromClient.poll(10, TimeUnit.SECONDS));
        socket.emit("plug-pair", "two", 2);
        assertEquals("two/2", multi.poll(10, TimeUnit.SECONDS));

        socket.disconnect();
        socket.close();
        // Cleared so tearDown does not disconnect and close it again.
        socket = null;
        assertEquals(sessionId, disconnected.poll(10, TimeUnit.SECONDS));
        root.stop();
        // Cleared so tearDown does not stop the tree a second time.
        root = null;
        // the accepted connection may linger in TIME_WAIT, so rebind as the server does (address reuse)
        assertTrue(NetworkUtils.bindable("127.0.0.1", port, true));
    }

    @Test
    public void restartKeepsItsPortWhileClosedConnectionsWait() throws Exception {
        int port = freePort();
        // Both ports are free; the test expects the restarted server to take the first again.
        WebSocketConfig.getInstance().setPort(port, freePort());
        root = ActivatorToolBox.simpleLink(new WebSocketActivator());
        root.start();
        // the stopping server closes this connection first: its end waits in TIME_WAIT on the port
        java.net.Socket client = new java.net.Socket(InetAddress.getLoopbackAddress(), port);
        root.stop();
        // read returns -1 because the stopping server closes the connection from its side.
        assertEquals(-1, client.getInputStream().read());
        client.close();

        root = ActivatorToolBox.simpleLink(new WebSocketActivator());
        root.start();
        // After the restart the server is on the first configured port, not the fallback.
        assertEquals(port, SocketIOServerFactory.getSocketIOServer().getConfiguration().getPort());
    }

    @Test
    public void noFreeConfiguredPortIsAFatalStartError() throws Exception {
        ServerSocket busy = new ServerSocket();
        busy.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        try {
            // The only configured port is busy, so starting must fail.
            WebSocketConfig.getInstance().setPort(busy.getLocalPort());
            root = ActivatorToolBox.simpleLink(new WebSocketActivator());
            try {
                root.start();
                // Reached only if start returns normally.
                fail();
            } catch (LifecycleFatalError expected) {
                // The fatal error's message must name the port that could not be bound.
                assertTrue(expected.getMessage().contains(String.valueOf(busy.getLocalPort())));
            }
        } finally {
            busy.close();
        }
    }

    @Test
    public void sslServerServesTheConfiguredKeyStore() throws Exception {
        File dir = Files.createTempDirectory("plug-ssl").toFile();
        try {
            File keyStore = new File(dir, "socket.jks");
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "socket", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "JKS",
                    "-keystore", keyStore.getPath(), "-storepass", "plugpass", "-keypass", "plugpass")
                    .redirectErrorStream(true).start();
            // An exit code of 0 means the key store was written; output and errors share one
            // stream.
            assertEquals(0, keytool.waitFor());
            int port = freePort();
            WebSocketConfig.getInstance().setPort(port);
            WebSocketConfig.getInstance().setProtocol(WebSocketProtocol.SSL);
            WebSocketConfig.getInstance().setKeyStore(keyStore.getPath());
            WebSocketConfig.getInstance().setKeyStorePassword("plugpass");
            final BlockingQueue<String> connected = new ArrayBlockingQueue<String>(4);
            root = ActivatorToolBox.simpleLink(new WebSocketActivator());
            root.addMutable(ConnectKey.KEY, ConnectHolder.build(new ConnectListener() {
                public void onConnect(SocketIOClient client) {
                    connected.add(client.getSessionId().toString());
                }
            }));
            root.start();

            // The trust store is loaded from the same JKS the server serves, so the client trusts
            // exactly that self-signed certificate.
            KeyStore trusted = KeyStore.getInstance("JKS");
            FileInputStream in = new FileInputStream(keyStore);
            try {
                trusted.load(in, "plugpass".toCharArray());
            } finally {
                in.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            // OkHttp gets the TLS socket factory and the first trust manager of the factory, cast
            // to X509TrustManager.
            OkHttpClient http = new OkHttpClient.Builder()
                    .sslSocketFactory(ssl.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0]).build();
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = false;
            options.transports = new String[]{"websocket"};
            // Both the websocket and the HTTP calls go through the TLS client.
            options.webSocketFactory = http;
            options.callFactory = http;
            socket = IO.socket("https://127.0.0.1:" + port + WebSocketConstants.SYSTEM_NAMESPACE, options);
            socket.connect();
            // A server-side connect within ten seconds shows the TLS handshake and the socket.io
            // handshake both succeeded.
            assertNotNull("client did not connect over TLS", connected.poll(10, TimeUnit.SECONDS));
        } finally {
            StableUtils.deleteFile(dir);
        }
    }
}
