/*
 * Treats the Redis list under nameBytes as a FIFO queue: offer appends at the tail with RPUSH and
 * poll takes from the head with LPOP, so elements leave in the order they entered. peek and
 * element read index 0 through the inherited get, and remove and element turn a null result into
 * NoSuchElementException.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineQueue;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.NoSuchElementException;

/**
 * Queue的Redis实现
 * <p>
 * 实现了简单地增删改查
 */
public class RedisQueue<V> extends RedisList<V> implements FineQueue<V> {

    public RedisQueue(String name, StoreCollectionsClient client, FineStorePool storePool) {
        super(name, client, storePool);
    }

    @Override
    public boolean offer(V v) {
        checkValue(v);
        return RPUSH_BOOLEAN.convert(rpush(nameBytes,encodeValue(v)));
    }

    @Override
    public V remove() {
        V val = poll();
        if (val == null) {
            throw new NoSuchElementException();
        }

        return val;
    }

    @Override
    public V poll() {
        return (V)decodeValue(lpop(nameBytes));
    }

    @Override
    public V element() {
        V val =  get(0);
        if (val == null) {
            throw new NoSuchElementException();
        }
        return val;
    }

    @Override
    public V peek() {
        return  get(0);
    }
}
