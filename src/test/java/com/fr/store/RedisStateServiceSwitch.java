package com.fr.store;

import com.fr.collections.FineCollections;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.collections.standalone.client.StandaloneCollectionsConfig;
import com.fr.config.InMemoryConfig;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.fun.StateServiceComponentService;
import com.fr.store.fun.impl.RedisStateServiceComponent;
import com.fr.store.impl.redis.HostAndPort;
import com.fr.store.impl.redis.RedisClusterConfig;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.third.redis.clients.jedis.Jedis;
import com.fr.third.socketio.store.StoreFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerFacade;
import com.fr.web.socketio.StoreFactoryProvider;
import org.junit.Assume;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture: the configuration layer in memory, and the state service switched the program's
 * way (StateServerConfig type, then the component service, then the store's pool refresh) onto a
 * real redis-server on loopback. {@link #close()} switches back and restores what was set.
 */
public class RedisStateServiceSwitch {

    private LocalRedisServer redis;

    private LocalRedisServer[] cluster;

    private final InMemoryConfig inMemoryConfig;

    /**
     * Keeps the configuration layer in memory for the test.
     */
    public RedisStateServiceSwitch() {
        this(true);
    }

    /**
     * @param inMemoryConfig false when the test has started the configuration modules itself
     */
    public RedisStateServiceSwitch(boolean inMemoryConfig) {
        this.inMemoryConfig = inMemoryConfig ? new InMemoryConfig() : null;
        if (inMemoryConfig) {
            this.inMemoryConfig.start();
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
    public RedisStateServiceSwitch toRedis(final String password) throws Exception {
        Assume.assumeTrue("redis-server is not installed", LocalRedisServer.binary() != null);
        redis = password.isEmpty() ? LocalRedisServer.start() : LocalRedisServer.startWithPassword(password);
        Configurations.update(new WorkerFacade(RedisConfig.class, StateServerConfig.class) {
            @Override
            public void run() {
                RedisConfig.getInstance().setHost("127.0.0.1");
                RedisConfig.getInstance().setPort(redis.getPort());
                RedisConfig.getInstance().setPassword(password);
                StateServerConfig.getInstance().setType(RedisStateServiceComponent.TYPE);
                StateServerConfig.getInstance().setShareMode(true);
            }
        });
        StateServiceComponentService.getInstance().switchTo(StateServerConfig.getInstance().getType());
        StateHubManager.getStorage().refresh();
        return this;
    }

    /**
     * Starts a three-node redis cluster and switches the state service, the collections and the
     * locks to it.
     */
    public RedisStateServiceSwitch toRedisCluster() throws Exception {
        Assume.assumeTrue("redis-server is not installed", LocalRedisServer.binary() != null);
        cluster = LocalRedisServer.startCluster();
        final List<HostAndPort> nodes = new ArrayList<HostAndPort>();
        for (LocalRedisServer node : cluster) {
            HostAndPort address = new HostAndPort();
            address.setHost("127.0.0.1");
            address.setPort(node.getPort());
            nodes.add(address);
        }
        Configurations.update(new WorkerFacade(RedisClusterConfig.class, StateServerConfig.class) {
            @Override
            public void run() {
                RedisClusterConfig.getInstance().setNodes(nodes);
                StateServerConfig.getInstance().setType("redis_cluster");
                StateServerConfig.getInstance().setShareMode(true);
            }
        });
        StateServiceComponentService.getInstance().switchTo(StateServerConfig.getInstance().getType());
        StateHubManager.getStorage().refresh();
        return this;
    }

    public void switchTo(final String type) {
        Configurations.update(new WorkerFacade(StateServerConfig.class) {
            @Override
            public void run() {
                StateServerConfig.getInstance().setType(type);
                StateServerConfig.getInstance().setShareMode(false);
            }
        });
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
            servers.addAll(java.util.Arrays.asList(cluster));
        }
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (LocalRedisServer server : servers) {
                Jedis jedis = new Jedis("127.0.0.1", server.getPort());
                try {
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

    public int getPort() {
        return redis.getPort();
    }

    public void close() throws Exception {
        try {
            switchTo("standalone");
            StateServiceComponentService.getInstance().stopComponent();
            StateServiceHealthHelper.getInstance().setCrash(false);
            FineCollections.getInstance().setFineCollectionClient(new StandaloneCollectionsClient(), new StandaloneCollectionsConfig());
            Field field = StoreFactoryProvider.class.getDeclaredField("storeFactory");
            field.setAccessible(true);
            StoreFactory factory = (StoreFactory) field.get(StoreFactoryProvider.getInstance());
            if (factory != null) {
                factory.shutdown();
            }
            StoreFactoryProvider.getInstance().setStoreFactory(null);
        } finally {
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


    private static boolean classPresent(String name) {
        try {
            Class.forName(name, false, RedisStateServiceSwitch.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
