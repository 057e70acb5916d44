/*
 * A store that evicts the least recently used element. The map is an access-ordered LinkedHashMap,
 * whose removeEldestEntry hook drops the oldest entry after a put once the store reports full.
 */
package com.fr.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用淘汰：满时移除最久未被读取的元素
 */
public class LruMemoryStore extends MemoryStore {

    private static final int INITIAL_CAPACITY = 16;

    private static final float LOAD_FACTOR = 0.75f;

    public LruMemoryStore(FRCache cache) {
        super(cache);
        // 按访问顺序排列，最久未访问的在最前
        map = new LinkedHashMap(INITIAL_CAPACITY, LOAD_FACTOR, true) {
            private static final long serialVersionUID = -3453728823145834523L;

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                if (!isFull()) {
                    return false;
                }
                Unity element = (Unity) eldest.getValue();
                if (LruMemoryStore.this.cache.isExpired(element)) {
                    notifyExpiry(element);
                } else {
                    evict(element);
                }
                // Returning true makes LinkedHashMap remove the eldest entry itself after the
                // listeners have been told.
                return true;
            }
        };
    }
}
