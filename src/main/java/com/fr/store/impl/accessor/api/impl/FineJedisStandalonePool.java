/*
 * Builds a pooled connection to one Redis server from a standalone config, and exposes it through
 * a wrapper that wraps each borrowed connection in a new store. refresh destroys any earlier pool,
 * then configures and opens a new one. It borrows one connection to authenticate and ping, returns
 * it, and hands back the wrapper. The pool is held in the singleton's field, which every wrapper
 * reads, so a later refresh or any wrapper's destroy changes what all wrappers use.
 */
package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.detector.Server;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreWrapper;
import com.fr.third.redis.clients.jedis.Jedis;
import com.fr.third.redis.clients.jedis.JedisPool;
import com.fr.third.redis.clients.jedis.JedisPoolConfig;

public class FineJedisStandalonePool extends AbstractFineStoreGenericPool<RedisCollectionConfig> {

    /**
     * Replaced by each refresh and set to null by a wrapper's destroy. getResource throws while it
     * is null.
     */
    private JedisPool jedisPool = null;

    /**
     * 单次连接 超时 ms
     */
    private static final int TIME_OUT = 100000;

    private static final String TYPE_REDIS = "redis";

    private static final String PONG = "PONG";

    private static FineJedisStandalonePool pool = new FineJedisStandalonePool();

    private FineJedisStandalonePool() {
    }

    public static FineJedisStandalonePool getPool() {
        return pool;
    }

    @Override
    public boolean accept(CollectionsConfig config) {
        return TYPE_REDIS.equals(config.getType());
    }

    @Override
    public FineStoreWrapper refresh(RedisCollectionConfig config) {
        if (config == null) {
            return null;
        }
        // Returns null when the config's type maps to a server kind other than standalone Redis,
        // so callers must null-check.
        if (Server.REDIS != Server.fromString(config.getType())){
            return null;
        }
        // The earlier pool is destroyed before the new one is built, so this singleton holds at
        // most one pool.
        if (this.jedisPool != null){
            this.jedisPool.destroy();
            this.jedisPool = null;
        }
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        // With blocking on and a max wait of -1, a borrow made while getMaxConnection connections
        // are in use waits without limit.
        poolConfig.setBlockWhenExhausted(true);
        // Names the commons-pool eviction policy under the relocated com.fr.third package,
        // matching the pool classes this code uses.
        poolConfig.setEvictionPolicyClassName("com.fr.third.org.apache.commons.pool2.impl.DefaultEvictionPolicy");
        // Registers the pool as a JMX bean whose name starts with "pool".
        poolConfig.setJmxEnabled(true);
        poolConfig.setJmxNamePrefix("pool");
        // LIFO hands out the most recently returned idle connection first.
        poolConfig.setLifo(true);
        poolConfig.setMaxIdle(10);
        poolConfig.setMaxWaitMillis(-1L);
        poolConfig.setMinEvictableIdleTimeMillis(1800000L);
        poolConfig.setMinIdle(0);
        poolConfig.setNumTestsPerEvictionRun(3);
        poolConfig.setSoftMinEvictableIdleTimeMillis(1800000L);
        // Connections are not validated on borrow or while idle, and an eviction interval of -1
        // starts no evictor, so the 1800000 ms (30 min) idle settings above never cause an
        // eviction.
        poolConfig.setTestOnBorrow(false);
        poolConfig.setTestWhileIdle(false);
        poolConfig.setTimeBetweenEvictionRunsMillis(-1);
        poolConfig.setMaxTotal(config.getMaxConnection());
        String password = config.getPassword();
        String host = config.getHost();
        int port = config.getPort();
        int database = config.getDatabase();
        // An empty password becomes null, so the pool connects without sending AUTH.
        if (StringUtils.isEmpty(password)){
            password = null;
        }
        // TIME_OUT, 100000 ms or 100 s, serves as both the connect and socket timeout, and
        // database selects the numbered Redis database.
        this.jedisPool = new JedisPool(poolConfig, host, port, TIME_OUT, password, database);
        // Borrows one connection at once, so a wrong host, password or database fails here rather
        // than on first use.
        Jedis jedis = this.jedisPool.getResource();
        try {
            this.checkStatus(jedis, password);
        } finally {
            // return the check connection to the pool
            jedis.close();
        }
        return new FineStoreWrapper() {
            @Override
            public FineStore getResource() {
                if (jedisPool == null){
                    throw new IllegalStateException("The Redis connection pool is initializing,Please try again later.");
                }
                // Each call borrows a separate pooled connection and wraps it in a new
                // StandAloneStore, unlike the cluster wrapper, which returns one shared store.
                return new StandAloneStore(jedisPool.getResource());
            }

            @Override
            public void destroy() {
                if (jedisPool != null){
                    jedisPool.destroy();
                    jedisPool = null;
                }
            }
        };
    }

    /**
     * Sends AUTH again when a password is set, then requires the reply to PING to be PONG and
     * throws otherwise.
     */
    private void checkStatus(Jedis jedis, String password) {
        if (StringUtils.isNotEmpty(password)){
            jedis.auth(password);
        }
        if (!PONG.equals(jedis.ping())){
            throw new RuntimeException("single redis server can not ping");
        }
    }

}
