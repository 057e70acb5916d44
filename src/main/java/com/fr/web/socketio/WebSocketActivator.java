/*
 * Builds, configures and starts the socket.io server when the module starts, and stops it when the
 * module stops. start fills a Configuration from WebSocketConfig (socket options, context,
 * hostname, cluster store, SSL and the first free port). It then creates the server, publishes it
 * through SocketIOServerFactory and attaches every holder registered under the four listener keys
 * to its namespace. The server start is asynchronous: startRecurse retries failed attempts, and a
 * latch lets start block until one attempt succeeds. prepare contributes the cluster tickets.
 */
package com.fr.web.socketio;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.network.NetworkUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.LifecycleFatalError;
import com.fr.third.socketio.Configuration;
import com.fr.third.socketio.SocketConfig;
import com.fr.third.socketio.listener.ClientListeners;
import com.fr.web.WebSocketConfig;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * websocket服务启动时做一些初始化的操作
 */
public class WebSocketActivator extends Activator implements Prepare {

    /**
     * Count of failed start attempts, shared by the retry listener and startServer.
     */
    private AtomicInteger times = new AtomicInteger(0);

    /**
     * Counted down once, on the first successful start, and startServer waits on it.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);

    @Override
    public void start() {
        Configuration configuration = new Configuration();
        // Socket options, session and CORS settings go in first, and later steps add context,
        // hostname, store, SSL and port.
        initSocketConfig(configuration);
        String socketContext = WebSocketConfig.getInstance().getSocketContext();
        // An empty context leaves the configuration's own default untouched.
        if (StringUtils.isNotEmpty(socketContext)) {
            configuration.setContext(socketContext);
        }

        //配置应用访问websocket的名称
        String hostname = WebSocketConfig.getInstance().getHostName();
        if (StringUtils.isNotEmpty(hostname)) {
            configuration.setHostname(hostname);
        }

        // 对外提供服务时监听端口集合
        configRequestPorts();

        //集群配置
        if (ClusterBridge.getConfig().isCluster()) {
            // Cluster mode marks the config as running behind a proxy and plugs in the shared
            // store factory.
            WebSocketConfig.getInstance().setUsingProxy(true);
            configClusterMode(configuration);
        }

        // 配置SSl
        if (WebSocketConfig.getInstance().getProtocol() == WebSocketProtocol.SSL) {
            configSSL(configuration);
        }

        // 选择可用的端口
        Integer[] ports = WebSocketConfig.getInstance().getPort();
        // Takes the first bindable port in the configured order, e.g. {8080, 8081} with 8080 in
        // use gives 8081.
        int port = selectAvailablePort(ports);
        if (port == WebSocketConstants.NO_AVAILABLE_PORT) {
            // If both 8080 and 8081 are taken, the message reads "Port:8080,8081 is already used,
            // ..." and startup aborts before any server is built.
            throw new LifecycleFatalError("Port:" + CommonUtils.join(ports, ",") + " is already used, cannot start web socket server!", ErrorType.WEBSOCKET);
        }

        configuration.setPort(port);
        com.fr.third.socketio.SocketIOServer server = new com.fr.third.socketio.SocketIOServer(configuration);

        // Published before listeners are added and before starting, so SocketIOServerFactory
        // lookups see this instance even if the start later fails.
        SocketIOServerFactory.setSocketIOServer(server);

        // A holder with an empty namespace attaches to the server itself. Any other holder
        // attaches to the result of server.addNamespace for its name.
        for (EventHolder entry : findMutable(EventKey.KEY)) {
            addNamespace(server, entry).addEventListener(entry.getEventName(), entry.getDataType(), entry.getDataListener());
        }

        for (MultiTypeEventHolder entry : findMutable(MultiTypeEventKey.KEY)) {
            addNamespace(server, entry).addMultiTypeEventListener(entry.getEventName(),
                    entry.getMultiTypeEventListener(), entry.getMultiDataTypes());
        }

        for (ConnectHolder entry : findMutable(ConnectKey.KEY)) {
            addNamespace(server, entry).addConnectListener(entry.getConnectListener());
        }
        for (DisconnectHolder entry : findMutable(DisconnectKey.KEY)) {
            addNamespace(server, entry).addDisconnectListener(entry.getDisconnectListener());
        }

        // Blocks for up to 30 seconds waiting for an asynchronous start to succeed.
        startServer(server, port);
    }

    private void initSocketConfig(Configuration config) {
        SocketConfig socketConfig = new SocketConfig();
        // Address reuse lets the port be bound again promptly after a restart.
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);

        config.setRandomSession(WebSocketConfig.getInstance().isRandomSession());
        // 30 * 1000 gives 30000 milliseconds.
        config.setPingTimeout(WebSocketConstants.PING_TIMEOUT);
        // 解决跨域问题
        // An empty setting is passed as null, so upstream netty-socketio allows the caller's origin instead of sending an empty header.
        config.setOrigin(StringUtils.isEmpty(WebSocketConfig.getInstance().getCorsOriginConfig()) ? null : WebSocketConfig.getInstance().getCorsOriginConfig());
        // Allows the authentication headers through cross-origin requests.
        // upstream netty-socketio has no setter for Access-Control-Allow-Headers (it always allows Content-Type)
    }

    /**
     * Starts the first attempt, then waits on the latch. A synchronous exception is logged unless
     * five failures are already counted, in which case it is fatal. Either way, no success within
     * 30 seconds ends in LifecycleFatalError.
     */
    private void startServer(final com.fr.third.socketio.SocketIOServer server, final int port) {
        try {
            startRecurse(server, port);
        } catch (Exception e) {
            // Five recorded failures means retries are used up, so the exception is raised as
            // fatal instead of logged.
            if (times.get() >= 5) {
                throw new LifecycleFatalError("Failed to start websocket server.");
            }
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        try {
            // Returns false on timeout, and true as soon as a successful attempt counts the latch
            // down.
            boolean status = countDownLatch.await(30, TimeUnit.SECONDS);
            if (!status) {
                throw new LifecycleFatalError("Failed to start websocket server.");
            }
        } catch (InterruptedException ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
    }

    /**
     * Each attempt adds a listener that runs when the start completes, and on failure the listener
     * sleeps five seconds and starts again. Trace: failures 1 to 4 each trigger a retry and the
     * fifth (count 5) stops, so there are at most five attempts and 20 seconds of sleep, all
     * inside startServer's 30-second wait.
     */
    private void startRecurse(final com.fr.third.socketio.SocketIOServer server, final int port) {
        server.startAsync().addListener(new FutureListener<Void>() {
            @Override
            public void operationComplete(Future<Void> future) throws Exception {
                if (future.isSuccess()) {
                    FineLoggerFactory.getLogger().info("WebSocket server started at port:{}", port);
                    // The flag is set before the latch is released, so start returns with
                    // isStartup already true.
                    WebSocketEnv.setStatus(true);
                    countDownLatch.countDown();
                } else {
                    int count = times.incrementAndGet();
                    if (count < 5) {
                        FineLoggerFactory.getLogger().error("Failed to start websocket server, we will try again 5 seconds later.");
                        Thread.sleep(5000L);
                        startRecurse(server, port);
                    }
                }
            }
        });
    }

    /**
     * Returns NO_AVAILABLE_PORT (-1) when the array is empty or every port is already bound.
     */
    private int selectAvailablePort(Integer[] ports) {
        for (int port : ports) {
            if (isPortAvailable(port)) {
                return port;
            }
        }
        return WebSocketConstants.NO_AVAILABLE_PORT;
    }

    private boolean isPortAvailable(int port) {
        return NetworkUtils.bindable(port);
    }


    /**
     * An empty namespace targets the server's own listeners, e.g. an EventHolder from the
     * no-argument build that never set one. A non-empty name goes to server.addNamespace, and the
     * returned listeners receive the holder's listener.
     */
    private ClientListeners addNamespace(com.fr.third.socketio.SocketIOServer server, NamespaceHolder holder) {
        if (StringUtils.isEmpty(holder.getNamespace())) {
            return server;
        }
        return server.addNamespace(holder.getNamespace());
    }

    /**
     * Key store and trust store are set up independently, each only when its path is configured,
     * with its password and format set before its file stream.
     */
    private void configSSL(Configuration config) {
        String keyStore = WebSocketConfig.getInstance().getKeyStore();
        if (StringUtils.isNotEmpty(keyStore)) {
            config.setKeyStorePassword(WebSocketConfig.getInstance().getKeyStorePassword());
            config.setKeyStoreFormat(WebSocketConfig.getInstance().getKeyStoreFormat());
            config.setKeyStore(readFile(keyStore));
        }

        String trustStore = WebSocketConfig.getInstance().getTrustStore();
        if (StringUtils.isNotEmpty(trustStore)) {
            config.setTrustStorePassword(WebSocketConfig.getInstance().getTrustStorePassword());
            config.setTrustStoreFormat(WebSocketConfig.getInstance().getTrustStoreFormat());
            config.setTrustStore(readFile(trustStore));
        }
    }

    /**
     * When no factory was provided, the error is logged and setStoreFactory is never called, while
     * the proxy flag set in start stays on.
     */
    private void configClusterMode(Configuration config) {
        try {
            config.setStoreFactory(StoreFactoryProvider.getInstance().getStoreFactory());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("StoreFactoryProvider is uninitialized");
        }
    }

    private void configRequestPorts() {
        // With no request ports configured, the single request port setting is used instead.
        if (ArrayUtils.isEmpty(WebSocketConfig.getInstance().getRequestPorts())) {
            WebSocketConfig.getInstance().setRequestPorts(WebSocketConfig.getInstance().getRequestPort());
        }
    }

    @Override
    public void stop() {
        // Skips stopping when start never got as far as creating the server.
        if (SocketIOServerFactory.getSocketIOServer() != null) {
            SocketIOServerFactory.getSocketIOServer().stop();
        }
    }

    /**
     * A missing file is logged and null is returned instead of throwing.
     */
    private InputStream readFile(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return is;
    }

    @Override
    public void prepare() {
        // Contributes both WebSocketToolBox tickets, in this order, as ClusterTicketKey entries.
        addMutable(
                ClusterTicketKey.KEY,
                new ClusterTicket[]{
                        // 同步pipeline
                        WebSocketToolBox.getClusterTicket(),
                        // 异步pipeline
                        WebSocketToolBox.getAsycClusterTicket()
                }
        );
    }
}
