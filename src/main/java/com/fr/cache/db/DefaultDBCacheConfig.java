/*
 * Loads ehcache settings for database caching once, lazily, from config/ehcache.db.properties in
 * the work resource, and exposes them through getters. getInstance runs checkConfig, which marks
 * the config as loaded before reading. An empty or failed read is therefore never retried, and the
 * field defaults stay in force. readConfig parses each key through readValue, which trims the text
 * and converts it with a typed ValueReader. It falls back to the default when the key is absent or
 * conversion throws. The disk size and store path are read only when the persistence type is not
 * NONE.
 */
package com.fr.cache.db;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DefaultDBCacheConfig {
    // 日志格式
    private static final String CUSTOM_LOG_FORMAT = "Load custom property {}#{}={}";

    private static final String DEFAULT_LOG_FORMAT = "Load default property {}#{}={}";

    /**
     * Resolved under the config directory of the work resource in checkConfig.
     */
    private static final String CONFIG_FILE = "ehcache.db.properties";
    private static final String DISABLE_CACHE = "disableCache";
    private static final String ETERNAL_KEY = "eternal";
    private static final String TIME_TO_IDLE_SECOND = "timeToIdleSecond";
    private static final String TIME_TO_LIVE_SECOND = "timeToLiveSecond";
    private static final String MEMORY_STORE_EVICTION_POLICY = "memoryStoreEvictionPolicy";
    private static final String DISK_EXPIRY_THREAD_INTERVAL_SECOND = "diskExpiryThreadIntervalSeconds";
    private static final String PERSISTENCE_TYPE = "persistenceType";
    private static final String PERSISTENCE_SYNCHRONOUS_WRITES = "persistenceSynchronousWrites";
    private static final String RECYCLE_CACHE_MEMORY_INTERVAL = "recycleCacheMemoryInterval";
    private static final String REPORT_CACHE_STATUS_INTERVAL = "reportCacheStatusInterval";
    private static final String MAX_BYTES_LOCAL_HEAP = "maxBytesLocalHeap";
    private static final String MAX_BYTES_LOCAL_DISK = "maxBytesLocalDisk";
    private static final String DISK_STORE_PATH = "diskStore";

    private static final String DEFAULT_MEMORY_STORE_EVICTION_POLICY = "LRU";
    private static final String DEFAULT_PERSISTENCE_TYPE = "NONE";
    private static final String DEFAULT_MAX_BYTES_LOCAL_HEAP = "256M";
    private static final String DEFAULT_MAX_BYTES_LOCAL_DISK = "10G";

    /**
     * Every call enters the synchronized checkConfig, but only the first does any loading; later
     * calls return as soon as they see the flag.
     */
    public static DefaultDBCacheConfig getInstance() {
        InstanceHolder.instance.checkConfig();
        return InstanceHolder.instance;
    }

    private DefaultDBCacheConfig() {
    }

    /**
     * Set before the file is read, so it stays true even when the file is empty or fails to load.
     */
    private volatile boolean configLoaded = false;
    private boolean disableCache = false;
    private boolean eternal = false;
    /**
     * These initial values are what remains when the file is empty or unreadable; readConfig uses
     * the same defaults per missing key.
     */
    private int timeToIdleSecond = 120;
    private int timeToLiveSecond = 120;
    private String memoryStoreEvictionPolicy = DEFAULT_MEMORY_STORE_EVICTION_POLICY;
    private long diskExpiryThreadIntervalSeconds = 120;
    private String persistenceType = DEFAULT_PERSISTENCE_TYPE;
    private boolean persistenceSynchronousWrites = false;
    private int recycleCacheMemoryInterval = 0;
    private int reportCacheStatusInterval = 0;
    private String maxBytesLocalHeap = DEFAULT_MAX_BYTES_LOCAL_HEAP;
    private String maxBytesLocalDisk = DEFAULT_MAX_BYTES_LOCAL_DISK;
    /**
     * Stays null if the file is empty or fails to load; readConfig sets it to an empty string when
     * persistence is NONE.
     */
    private String diskStorePath;

    public boolean isDisableCache() {
        return disableCache;
    }

    public boolean isEternal() {
        return eternal;
    }

    public int getTimeToIdleSecond() {
        return timeToIdleSecond;
    }

    public int getTimeToLiveSecond() {
        return timeToLiveSecond;
    }

    public String getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    public long getDiskExpiryThreadIntervalSeconds() {
        return diskExpiryThreadIntervalSeconds;
    }

    public String getPersistenceType() {
        return persistenceType;
    }

    public boolean isPersistenceSynchronousWrites() {
        return persistenceSynchronousWrites;
    }

    public int getReportCacheStatusInterval() {
        return reportCacheStatusInterval;
    }

    public int getRecycleCacheMemoryInterval() {
        return recycleCacheMemoryInterval;
    }

    public String getMaxBytesLocalHeap() {
        return maxBytesLocalHeap;
    }

    public String getDiskStorePath() {
        return diskStorePath;
    }

    public String getMaxBytesLocalDisk() {
        return maxBytesLocalDisk;
    }

    private synchronized void checkConfig() {
        if (this.configLoaded) {
            return;
        }
        // Flipping the flag first means a failure is logged once and not retried; all fields keep
        // their defaults.
        this.configLoaded = true;
        byte[] bytes = WorkContext.getWorkResource().readFully(StableUtils.pathJoin("config", CONFIG_FILE));
        // Null or zero-length content leaves every field at its initial value.
        if (ArrayUtils.isEmpty(bytes)) {
            FineLoggerFactory.getLogger().info("[Cluster] Empty {} found, use default.", CONFIG_FILE);
            return;
        }
        try (InputStream in = new ByteArrayInputStream(bytes)) {
            readConfig(in);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().warn(e, "[Cluster] Load {} failed, fallback default", CONFIG_FILE);
        }
    }

    private void readConfig(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        disableCache = readValue(properties, DISABLE_CACHE, false, BOOLEAN_READER);
        eternal = readValue(properties, ETERNAL_KEY, false, BOOLEAN_READER);
        timeToIdleSecond = readValue(properties, TIME_TO_IDLE_SECOND, 120, INT_READER);
        timeToLiveSecond = readValue(properties, TIME_TO_LIVE_SECOND, 120, INT_READER);
        memoryStoreEvictionPolicy = readValue(properties, MEMORY_STORE_EVICTION_POLICY, DEFAULT_MEMORY_STORE_EVICTION_POLICY, STRING_READER);
        diskExpiryThreadIntervalSeconds = readValue(properties, DISK_EXPIRY_THREAD_INTERVAL_SECOND, 120L, LONG_READER);
        persistenceType = readValue(properties, PERSISTENCE_TYPE, DEFAULT_PERSISTENCE_TYPE, STRING_READER);
        persistenceSynchronousWrites = readValue(properties, PERSISTENCE_SYNCHRONOUS_WRITES, false, BOOLEAN_READER);
        recycleCacheMemoryInterval = readValue(properties, RECYCLE_CACHE_MEMORY_INTERVAL, 0, INT_READER);
        reportCacheStatusInterval = readValue(properties, REPORT_CACHE_STATUS_INTERVAL, 0, INT_READER);
        maxBytesLocalHeap = readValue(properties, MAX_BYTES_LOCAL_HEAP, DEFAULT_MAX_BYTES_LOCAL_HEAP, STRING_READER);
        // persistenceType is never null here, because readValue returns either the text or the
        // non-null default. The comparison is case-sensitive, so a value of none counts as a
        // persistence type.
        if (!persistenceType.equals(DEFAULT_PERSISTENCE_TYPE)) {
            maxBytesLocalDisk = readValue(properties, MAX_BYTES_LOCAL_DISK, DEFAULT_MAX_BYTES_LOCAL_DISK, STRING_READER);
            // Becomes an empty string when the key is absent.
            diskStorePath = readValue(properties, DISK_STORE_PATH, "", STRING_READER);
        } else {
            // With NONE, both disk settings become empty strings rather than their defaults; for
            // example, maxBytesLocalDisk becomes an empty string instead of 10G.
            FineLoggerFactory.getLogger().info("[Cluster] Persistence strategy " + DEFAULT_PERSISTENCE_TYPE + " is set for cache, below properties will not be applied:\n{}", DISK_STORE_PATH + ", " + MAX_BYTES_LOCAL_DISK);
            diskStorePath = "";
            maxBytesLocalDisk = "";
        }
    }

    /**
     * Returns the default when the key is absent or the reader throws IllegalArgumentException,
     * which includes NumberFormatException. For example, timeToIdleSecond=abc logs a warning and
     * yields 120, while " 300 " trims to 300. The debug line records whether the value came from
     * the file or the default.
     */
    private <T> T readValue(Properties properties, String key, T defaultValue, ValueReader<T> reader) {
        String original = properties.getProperty(key);

        T val = defaultValue;

        boolean fallback = true;
        if (original != null) {
            try {
                val = reader.readVal(original.trim());
                fallback = false;
            } catch (IllegalArgumentException e) {
                FineLoggerFactory.getLogger().warn(e, "[Cluster] Load int property {}#{} failed, fallback default: {}.", CONFIG_FILE, key, defaultValue);
            }
        }
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug((fallback ? DEFAULT_LOG_FORMAT : CUSTOM_LOG_FORMAT), CONFIG_FILE, key, val);
        }
        return val;
    }


    private interface ValueReader<T> {
        T readVal(String val) throws IllegalArgumentException;
    }

    private final static ValueReader<Boolean> BOOLEAN_READER = new ValueReader<Boolean>() {
        @Override
        public Boolean readVal(String val) throws IllegalArgumentException {
            // Never throws: any text other than true, ignoring case, gives false, so yes becomes
            // false and is still logged as a custom value.
            return Boolean.parseBoolean(val);
        }
    };
    private final static ValueReader<String> STRING_READER = new ValueReader<String>() {
        @Override
        public String readVal(String val) throws IllegalArgumentException {
            // Returns the trimmed text unchanged, so an empty value yields an empty string, not
            // the default.
            return val;
        }
    };

    private final static ValueReader<Long> LONG_READER = new ValueReader<Long>() {
        @Override
        public Long readVal(String val) throws IllegalArgumentException {
            return Long.parseLong(val);
        }
    };

    private final static ValueReader<Integer> INT_READER = new ValueReader<Integer>() {
        @Override
        public Integer readVal(String val) throws IllegalArgumentException {
            // Non-numeric or out-of-range text throws NumberFormatException, which readValue turns
            // into the default.
            return Integer.parseInt(val);
        }
    };


    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        static final DefaultDBCacheConfig instance = new DefaultDBCacheConfig();
    }
}
