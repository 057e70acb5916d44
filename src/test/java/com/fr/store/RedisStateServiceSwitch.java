package com.fr.store;

import com.fr.collections.FineCollections;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.collections.standalone.client.StandaloneCollectionsConfig;
import com.fr.config.InMemoryConfig;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.detector.assist.DefaultDetectorParameterCollection;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.fun.StateServiceComponentService;
import com.fr.third.redis.clients.jedis.Jedis;
import com.fr.third.socketio.store.StoreFactory;
import com.fr.web.socketio.StoreFactoryProvider;
import org.junit.Assume;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test fixture: the state service as the server starts it (the health and state service modules
 * of server-startup.xml, on the configuration layer in memory), switched the way an administrator
 * switches it: the detector of the type pings the given server and saves it, then the component
 * service switches to the saved type. {@link #close()} switches back and stops what was started.
 */
public class RedisStateServiceSwitch {

    private LocalRedisServer redis;

    private LocalRedisServer[] cluster;

    private final InMemoryConfig inMemoryConfig;

    private Module root;

    /**
     * Keeps the configuration layer in memory for the test and starts the state service on it.
     */
    public RedisStateServiceSwitch() {
        this(true);
    }

    /**
     * @param startModules false when the test's own module tree starts the configuration, health
     *                     and state service modules
     */
    public RedisStateServiceSwitch(boolean startModules) {
        // Null when the caller's own tree runs the configuration, so close does not stop it.
        this.inMemoryConfig = startModules ? new InMemoryConfig() : null;
        if (startModules) {
            this.inMemoryConfig.start();
            // The test tree holds only the health and state service modules.
            this.root = FineModuleParser.parse("/com/fr/store/state-test-startup.xml");
            this.root.start();
        } else {
            this.root = null;
        }
    }

    /**
     * Starts redis-server and switches the state service, the collections and the locks to it.
     */
    public RedisStateServiceSwitch toRedis() throws Exception {
        return toRedis("");
    }

    /**
     * @param password password the server asks for, empty for none
     */
    public RedisStateServiceSwitch toRedis(String password) throws Exception {
        Assume.assumeTrue("redis-server is not installed", LocalRedisServer.binary() != null);
        // An empty password starts the server without --requirepass.
        redis = password.isEmpty() ? LocalRedisServer.start() : LocalRedisServer.startWithPassword(password);
        adminSwitch("redis", redisSettings(redis.getPort(), password));
        return this;
    }

    /**
     * Starts a three-node redis cluster and switches the state service, the collections and the
     * locks to it.
     */
    public RedisStateServiceSwitch toRedisCluster() throws Exception {
        Assume.assumeTrue("redis-server is not installed", LocalRedisServer.binary() != null);
        cluster = LocalRedisServer.startCluster();
        List<String> hosts = new ArrayList<String>();
        List<Object> ports = new ArrayList<Object>();
        for (LocalRedisServer node : cluster) {
            hosts.add("127.0.0.1");
            // Ports are sent as strings, like the single-server settings. Entry i of hosts and
            // ports describes cluster[i].
            ports.add(String.valueOf(node.getPort()));
        }
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("hosts", hosts);
        config.put("ports", ports);
        config.put("password", "");
        adminSwitch("redis_cluster", config);
        return this;
    }

    public void switchTo(String type) throws Exception {
        // An empty config, for types that need no server settings.
        adminSwitch(type, new HashMap<String, Object>());
    }

    /**
     * The settings of a single redis server as the state service settings send them.
     */
    public static Map<String, Object> redisSettings(int port, String password) {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("host", "127.0.0.1");
        config.put("port", String.valueOf(port));
        config.put("password", password);
        return config;
    }

    /**
     * What the state service settings do on save: the type's detector pings the server and saves
     * the settings, then the service switches to the saved type.
     */
    public static void adminSwitch(String type, Map<String, Object> config) throws Exception {
        DefaultDetectorParameterCollection params = new DefaultDetectorParameterCollection();
        params.setOpen(true);
        params.setConfig(config);
        // switchTo uses the type that StateServerConfig holds afterwards. A refused detector
        // throws first, so nothing is switched.
        DetectorUtils.build(type).pingAndSet(params);
        StateServiceComponentService.getInstance().switchTo(StateServerConfig.getInstance().getType());
    }

    /**
     * Waits (up to 5 s) until some client has subscribed the given channel on one of the servers:
     * the collections client subscribes its lock channel in the background once the pool is there.
     */
    public void awaitSubscribed(String channel) throws Exception {
        List<LocalRedisServer> servers = new ArrayList<LocalRedisServer>();
        if (redis != null) {
            servers.add(redis);
        }
        if (cluster != null) {
            servers.addAll(Arrays.asList(cluster));
        }
        // Returns without error when 5 s pass and no subscriber was seen.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (LocalRedisServer server : servers) {
                Jedis jedis = new Jedis("127.0.0.1", server.getPort());
                try {
                    // Jedis gives the subscriber count as a string per channel, and "0" means
                    // none.
                    if (!"0".equals(jedis.pubsubNumSub(channel).get(channel))) {
                        return;
                    }
                } finally {
                    jedis.close();
                }
            }
            Thread.sleep(50);
        }
    }

    /**
     * Stops the health and state service modules and starts them again, as a restart of the
     * server does, on the configuration saved so far.
     */
    public void restart() {
        // Only valid after a construction that started the modules; root is null otherwise.
        root.stop();
        root = FineModuleParser.parse("/com/fr/store/state-test-startup.xml");
        root.start();
    }

    public int getPort() {
        return redis.getPort();
    }

    public void close() throws Exception {
        try {
            // Switches back to standalone before any redis server stops, so the service is not
            // left on a stopped server.
            switchTo("standalone");
            if (root != null) {
                root.stop();
            }
            // Clears the crash flag so the next test starts healthy.
            StateServiceHealthHelper.getInstance().setCrash(false);
            FineCollections.getInstance().setFineCollectionClient(new StandaloneCollectionsClient(), new StandaloneCollectionsConfig());
            // the socket.io server, which would shut the factory down, is not started here
            Field field = StoreFactoryProvider.class.getDeclaredField("storeFactory");
            field.setAccessible(true);
            StoreFactory factory = (StoreFactory) field.get(StoreFactoryProvider.getInstance());
            if (factory != null) {
                factory.shutdown();
            }
            StoreFactoryProvider.getInstance().setStoreFactory(null);
        } finally {
            // These stops run even if switching back failed.
            if (redis != null) {
                redis.stop();
            }
            if (cluster != null) {
                LocalRedisServer.stopAll(cluster);
            }
            if (inMemoryConfig != null) {
                inMemoryConfig.stop();
            }
        }
    }
}
