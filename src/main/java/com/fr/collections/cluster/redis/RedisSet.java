/*
 * Presents a Redis set under name as a java.util.Set-style collection. Single-element calls map to
 * SADD, SREM, SISMEMBER and SCARD on nameBytes, with elements turned into bytes by encodeValue.
 * Iteration walks the set with SSCAN cursors, and toArray loads every member with SMEMBERS.
 * containsAll and retainAll run scripts that receive a temporary key name followed by the encoded
 * elements.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineSet;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RedisSet<V> extends RedisObject implements FineSet<V> {


    public RedisSet(String name, StoreCollectionsClient storeCollectionsClient, FineStorePool storePool) {
        super(name, storeCollectionsClient, storePool);
    }

    @Override
    public int size() {
        return INT_CONVERTOR.convert(scard(nameBytes));
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object value) {
        checkValue(value);

        return sismember(nameBytes, encodeValue(value));
    }

    @Override
    public Iterator<V> iterator() {
        return new RedisBaseIterator<V>() {
            @Override
            protected FineScanResult<byte[]> iterator(long cursor) {
                FineScanParams fineScanParams = new FineScanParams();
                // COUNT 10 is a hint to SSCAN for how many members to return per call, not a limit
                // on the set.
                fineScanParams.setCount(10);
                return sscan(nameBytes, encodeLongParameter(cursor), fineScanParams);
            }

            @Override
            protected void remove(byte[] key) {
                // Removal decodes the scanned bytes and goes through the set's remove, which
                // encodes them again.
                RedisSet.this.remove(getValue(key));
            }

            @Override
            protected V getValue(byte[] key) {
                return decodeValue(key);
            }
        };
    }

    @Override
    public Object[] toArray() {
        return getAll().toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return getAll().toArray(a);
    }

    @Override
    public boolean add(V v) {
        checkValue(v);

        // SADD replies 1 for a new member and 0 for a duplicate, which become true and false.
        return BOOLEAN_CONVERTOR.convert(sadd(nameBytes, encodeValue(v)));
    }

    @Override
    public boolean remove(Object value) {
        checkValue(value);

        return BOOLEAN_CONVERTOR.convert(srem(nameBytes, encodeValue(value)));
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        checkValue(c);
        // An empty collection is contained trivially, so no script runs.
        if (c.isEmpty()) {
            return true;
        }

        List<byte[]> args = new ArrayList<>(c.size() + 1);
        // The first script argument is a temporary key name built from the set's name; the encoded
        // elements follow it.
        args.add(encodeString(suffixName(name, "redis_set_temp")));
        for (Object value : c) {
            args.add(encodeValue(value));
        }
        Object result = eval(encodeString(getScriptById("setContainsAll")), Arrays.asList(encodeString(getName())), args);
        return BOOLEAN_CONVERTOR.convert(result);
    }

    @Override
    public boolean addAll(Collection<? extends V> c) {
        checkValue(c);
        if (c.isEmpty()) {
            return true;
        }

        // True when at least one element was new; an empty collection returns true without a call.
        return MORE_THAN_ZERO.convert(sadd(nameBytes, encodeParameters(c).toArray(new byte[0][0])));
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        checkValue(c);
        if (c.isEmpty()) {
            // Retaining nothing empties the set, so the key is deleted and delete()'s result is
            // returned.
            return delete();
        }

        List<byte[]> args = new ArrayList<>(c.size() + 1);
        args.add(encodeString(suffixName(name, "redis_set_temp")));
        for (Object value : c) {
            args.add(encodeValue(value));
        }
        Object result = eval(encodeString(getScriptById("setRetainAll")), Arrays.asList(encodeString(getName())), args);
        return BOOLEAN_CONVERTOR.convert(result);
    }


    @Override
    public boolean removeAll(Collection<?> c) {
        checkValue(c);
        if (c.isEmpty()) {
            // Removing nothing changes nothing, so the method returns false without a call.
            return false;
        }

        return MORE_THAN_ZERO.convert(srem(nameBytes, encodeParameters(c).toArray(new byte[0][0])));
    }

    @Override
    public void clear() {
        // Clearing deletes the whole key instead of removing members one by one.
        delete();
    }


    private List<V> getAll() {
        // Loads every member in one SMEMBERS call and decodes each one.
        return decodeValues(smembers(nameBytes));
    }
}
