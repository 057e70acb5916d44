/*
 * Holds one process-wide set of Redis settings reached through getInstance, which creates the base
 * class once with double-checked locking. Fields start at the defaults below and change through
 * the setters. Those fields are read and written without synchronization; only the instance
 * reference is published through volatile. getKeyPrefix never returns null, because the setter
 * maps null to the empty string.
 */
package com.fr.collections.config.redis;

import com.fr.collections.api.Codec;
import com.fr.collections.cluster.codec.DefaultCodec;
import com.fr.collections.config.CollectionsConfig;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * 单机 Redis 上的集合配置
 * Connection settings, the key prefix and node id that name the keys, the codec of the values and
 * the timings of the locks. Filled by the state service component in use.
 */
public class RedisCollectionConfig implements CollectionsConfig {

    public static final String TYPE = "redis";

    private static final int DEFAULT_PORT = 6379;

    private static final int DEFAULT_MAX_CONNECTION = 50;

    /**
     * 锁的默认租期，毫秒
     */
    private static final long DEFAULT_LOCK_WATCHDOG_TIMEOUT = 30 * 1000L;

    private static final int DEFAULT_TIMEOUT = 3000;

    private static final int DEFAULT_RETRY_INTERVAL = 1500;

    /**
     * volatile so a thread reading it outside the synchronized block sees the instance fully
     * built.
     */
    private static volatile RedisCollectionConfig instance;

    private String host;

    private int port = DEFAULT_PORT;

    private String password;

    private int maxConnection = DEFAULT_MAX_CONNECTION;

    /**
     * Database index, 0 unless set.
     */
    private int database;

    private boolean redisEnable;

    private String keyPrefix = "";

    /**
     * null until setNodeId is called.
     */
    private String nodeId;

    private Codec codec = new DefaultCodec();

    private long lockWatchdogTimeout = DEFAULT_LOCK_WATCHDOG_TIMEOUT;

    private int timeout = DEFAULT_TIMEOUT;

    private int retryInterval = DEFAULT_RETRY_INTERVAL;

    private FineStorePool pool;

    /**
     * Protected so subclasses can exist, though getInstance always builds this class itself.
     */
    protected RedisCollectionConfig() {

    }

    public static RedisCollectionConfig getInstance() {
        if (instance == null) {
            synchronized (RedisCollectionConfig.class) {
                if (instance == null) {
                    instance = new RedisCollectionConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }

    @Override
    public void setKeyPrefix(String keyPrefix) {
        // null becomes the empty string, so getKeyPrefix never returns null.
        this.keyPrefix = keyPrefix == null ? "" : keyPrefix;
    }

    @Override
    public String getKeyPrefix() {
        return keyPrefix;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMaxConnection() {
        return maxConnection;
    }

    public void setMaxConnection(int maxConnection) {
        this.maxConnection = maxConnection;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public boolean isRedisEnable() {
        return redisEnable;
    }

    public void setRedisEnable(boolean redisEnable) {
        this.redisEnable = redisEnable;
    }

    public Codec getCodec() {
        return codec;
    }

    /**
     * @return 锁的默认租期，毫秒
     */
    public long getLockWatchdogTimeout() {
        return lockWatchdogTimeout;
    }

    public void setLockWatchdogTimeout(long lockWatchdogTimeout) {
        this.lockWatchdogTimeout = lockWatchdogTimeout;
    }

    /**
     * @return 命令超时，毫秒
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @return 重试间隔，毫秒
     */
    public int getRetryInterval() {
        return retryInterval;
    }

    /**
     * @return 专用的连接池，没有时用全局连接池
     */
    public FineStorePool getPool() {
        return pool;
    }
}
