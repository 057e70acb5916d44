/*
 * Wraps one value as a hash-index key. Equality uses ComparatorUtils.equals, the hash uses the
 * value's own hashCode, and null hashes to 0.
 */
package com.fr.data.index.hash;

import com.fr.general.ComparatorUtils;

/**
 * 以(已规整的)对象值作为哈希索引的键
 */
public class ObjectIndexKey implements IndexKey {

    private Object key;

    public ObjectIndexKey(Object key) {
        this.key = key;
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ObjectIndexKey && ComparatorUtils.equals(key, ((ObjectIndexKey) obj).key);
    }

    @Override
    public String toString() {
        return String.valueOf(key);
    }
}
