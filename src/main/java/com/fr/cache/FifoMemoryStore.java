/*
 * A store that evicts in insertion order. The inherited map is replaced by a LinkedHashMap, so
 * iteration starts at the oldest put. When doPut finds the store full, it takes out that oldest
 * entry.
 */
package com.fr.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 先进先出淘汰：满时移除最早放入的元素
 */
public class FifoMemoryStore extends MemoryStore {

    public FifoMemoryStore(FRCache cache) {
        super(cache);
        // 按放入顺序排列
        map = new LinkedHashMap();
    }

    @Override
    protected void doPut(Unity element) throws CacheException {
        if (!isFull()) {
            return;
        }
        Iterator iterator = map.values().iterator();
        if (iterator.hasNext()) {
            Unity first = (Unity) iterator.next();
            iterator.remove();
            // The removed element is reported as expired if its lifetime is over, otherwise as
            // evicted.
            if (cache.isExpired(first)) {
                notifyExpiry(first);
            } else {
                evict(first);
            }
        }
    }
}
