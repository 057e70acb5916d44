/*
 * Declares the hash, set and delete writes available on the transaction that a store's multi
 * returns, with exec returning the results as a list of objects.
 */
package com.fr.store.impl.accessor.api;

import java.util.List;

public interface FineStoreTransaction {

    void hset(byte[] key, byte[] field, byte[] value);

    void hset(String key, String field, String value);

    void hdel(String key, String field);

    void hdel(byte[] key, byte[] field);

    void srem(String key, String aud);

    void del(String key);

    void del(byte[] key);

    void sadd(String key, String aud);

    List<Object> exec();
}
