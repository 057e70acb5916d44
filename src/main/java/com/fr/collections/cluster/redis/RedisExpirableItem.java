package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineExpirableItem;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 可对每个元素单独设置过期时间的集合，每个元素保存为一个独立的 key。
 */
public class RedisExpirableItem<V> extends RedisObject implements FineExpirableItem<V> {

    private static final String EXPIRABLE_PREFIX = "expirable";
    private static final String MATCH = "*";


    /**
     * Constructor of RedisExpirableItem.
     *
     * @param name               collections name
     * @param collectionsClient  the collections client
     * @param pool               storePool
     */
    public RedisExpirableItem(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    /**
     * 延长过期时间
     *
     * @param key     key
     * @param timeout time out
     * @param timeUnit time unit
     */
    @Override
    public void prolong(String key, long timeout, TimeUnit timeUnit) {
        // The timeout is converted to milliseconds and passed on as a long.
        pexpire(encodeString(getKeyName(key)), timeUnit.toMillis(timeout));
    }


    @Override
    public List<String> getAllItemKeys() {
        // The scan pattern is the save name plus "*", so any key starting with this collection's
        // save name is matched, and the scan reports full stored key names.
        FineScanParams scanParams = new FineScanParams(matchKey());

        return scan(scanParams).getResult();
    }

    @Override
    public List<V> getAllItemValues() {
        List<String> keys = getAllItemKeys();
        List<V> result = new ArrayList<V>();
        for (String key : keys) {
            // Each lookup is a separate round trip, so an item that expires between the scan and
            // the get adds a null to the result. The scanned keys are full stored names, so they
            // are read as they are, not through get(String).
            result.add(decodeValue(get(encodeString(key))));
        }
        return result;
    }


    @Override
    public V get(String key) {
        return decodeValue(get(encodeString(getKeyName(key))));
    }

    @Override
    public void set(String key, V value) {
        set(encodeString(getKeyName(key)), encodeValue(value));
    }

    @Override
    public void set(String key, V value, long timeout, TimeUnit timeUnit) {
        // psetex writes the value and its expiry in one command, so the item is never stored
        // without a timeout.
        psetex(encodeString(getKeyName(key)), timeUnit.toMillis(timeout), encodeValue(value));
    }

    @Override
    public void del(String key) {
        del(encodeString(getKeyName(key)));
    }


    @Override
    public boolean contain(String key) {
        return exists(encodeString(getKeyName(key)));
    }

    /*
     * 这个是用于匹配所有的key 因为scan是glob style所以需要进行通配
     */
    private String matchKey() {
        // Scan matching is glob-style, so the trailing "*" is needed to match every item key under
        // this prefix.
        return getSaveName() + MATCH;
    }

    private String getKeyName(String key) {
        return prefixName(getSaveName(), key);
    }

    @Override
    public String getSaveName() {
        // The save name nests the key prefix, then "expirable", then the collection name, keeping
        // each collection's item keys in a namespace separate from other collection types.
        return prefixName(keyPrefix, prefixName(EXPIRABLE_PREFIX, name));
    }
}
