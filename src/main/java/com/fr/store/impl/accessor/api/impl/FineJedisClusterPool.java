/*
 * Builds a Redis cluster client from a cluster config and exposes it through a wrapper as one
 * shared store. refresh closes any earlier store, builds the client from the node list, and probes
 * it with a write, a delete and an echo before wrapping it. The wrapper's getResource returns that
 * same store until destroy clears it. The client is held in a static field that getJedisCluster
 * and the static close read. The store is held in the singleton's instance field, which every
 * wrapper reads, so a later refresh replaces what earlier wrappers see too.
 */
package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisClusterCollectionConfig;
import com.fr.collections.config.redis.RedisClusterNode;
import com.fr.detector.Server;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreWrapper;
import com.fr.third.org.apache.commons.collections4.CollectionUtils;
import com.fr.third.org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import com.fr.third.redis.clients.jedis.HostAndPort;
import com.fr.third.redis.clients.jedis.JedisCluster;

import java.util.LinkedHashSet;
import java.util.Set;

public class FineJedisClusterPool extends AbstractFineStoreGenericPool<RedisClusterCollectionConfig> {

    /**
     * Static, so getJedisCluster returns the client from the most recent refresh, and close shuts
     * that client.
     */
    private static JedisCluster jedisCluster;

    /**
     * The anonymous wrappers read this through the singleton, so destroy on any wrapper clears the
     * store for all of them.
     */
    private ClusterStore clusterStore;

    /**
     * redis集群类型
     */
    private static final String TYPE_REDIS_CLUSTER = "redis_cluster";

    /**
     * Key and value of the probe written in checkClusterStatus, and also the text it expects
     * echoed back.
     */
    private static final String HI_FINE = "HI FINE!";

    private static final String OK = "OK";

    /**
     * 单次连接集群 超时 ms
     */
    private static final int TIME_OUT = 100000;

    private static FineJedisClusterPool pool = new FineJedisClusterPool();

    private FineJedisClusterPool() {
    }

    public static FineJedisClusterPool getPool() {
        return pool;
    }

    @Override
    public boolean accept(CollectionsConfig config) {
        return TYPE_REDIS_CLUSTER.equals(config.getType());
    }

    @Override
    public FineStoreWrapper refresh(RedisClusterCollectionConfig config) {
        if (config == null) {
            return null;
        }
        // Returns null when the config's type maps to a server kind other than the cluster one, so
        // callers must null-check the result.
        if (Server.REDIS_CLUSTER != Server.fromString(config.getType())){
            return null;
        }
        // The earlier store is closed before the nodes are checked, so if anything below throws,
        // no store is held and every wrapper's getResource throws until a later refresh succeeds.
        if (this.clusterStore != null){
            this.clusterStore.close();
            this.clusterStore = null;
        }
        if (CollectionUtils.isEmpty(config.getNodes())){
            throw new IllegalStateException("The Redis cluster config contains no nodes ,Please try to check config and database.");
        }
        // Per-node connection pool: at most getMaxConnection connections, one kept idle and up to
        // ten idle, borrowers wait up to 1 s, and connections are validated on borrow, on return
        // and while idle.
        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        poolConfig.setMaxTotal(config.getMaxConnection());
        poolConfig.setMinIdle(1);
        poolConfig.setMaxIdle(10);
        poolConfig.setMaxWaitMillis(1000L);
        poolConfig.setTimeBetweenEvictionRunsMillis(-1);
        poolConfig.setTestOnBorrow(true);
        poolConfig.setTestOnReturn(true);
        poolConfig.setTestWhileIdle(true);
        poolConfig.setMinEvictableIdleTimeMillis(6_000L);
        // Replaces the -1 set above, so the evictor runs every 30 s and connections idle for more
        // than 6 s become eligible for eviction.
        poolConfig.setTimeBetweenEvictionRunsMillis(30_000L);
        Set<HostAndPort> jedisClusterNode = new LinkedHashSet<>();
        String password = config.getPassword();
        // LinkedHashSet keeps the configured order and drops repeated host and port pairs, so two
        // nodes listed with the same host and port give one seed.
        for (RedisClusterNode clusterNode : config.getNodes()) {
            jedisClusterNode.add(new HostAndPort(clusterNode.getHost(), clusterNode.getPort()));
        }
        // Connect and socket timeouts are both TIME_OUT, 100000 ms or 100 s, and 5 is the maximum
        // attempts per command. The password form is used only when a password is set.
        if (StringUtils.isNotEmpty(password)){
            jedisCluster = new JedisCluster(jedisClusterNode, TIME_OUT, TIME_OUT,
                    5, password, poolConfig);
        } else {
            jedisCluster = new JedisCluster(jedisClusterNode, TIME_OUT, TIME_OUT,
                    5, poolConfig);
        }
        // The probe runs before the store is created, so a failing cluster leaves clusterStore
        // null even though the static field already holds the new client.
        this.checkClusterStatus(jedisCluster);
        this.clusterStore = new ClusterStore(jedisCluster);
        return new FineStoreWrapper() {
            @Override
            public FineStore getResource() {
                if (clusterStore == null){
                    throw new IllegalStateException("The Redis connection pool is initializing,Please try again later.");
                }
                return clusterStore;
            }

            @Override
            public void destroy() {
                if (clusterStore != null){
                    clusterStore.destroy();
                    clusterStore =null;
                }
            }
        };
    }

    /**
     * Writes the probe key, deletes it only when the write replied OK, then requires echo to
     * return the same text and throws on any other reply.
     */
    private void checkClusterStatus(JedisCluster cluster) {
        if (OK.equals(cluster.set(HI_FINE, HI_FINE))){
            cluster.del(HI_FINE);
        }
        if (!HI_FINE.equals(cluster.echo(HI_FINE))){
            throw new RuntimeException("jedisCluster responses exception");
        }
    }


    public static JedisCluster getJedisCluster() {
        return jedisCluster;
    }

    /**
     * Closes only the static client. clusterStore and the wrappers are left as they are, and the
     * field still refers to the closed client.
     */
    public static synchronized void close() {
        if (jedisCluster != null) {
            jedisCluster.close();
        }
    }

}
