/*
 * A store that, when full, drops the element with the fewest hits, scanning every entry in a plain
 * HashMap. The removal takes time linear in the size.
 */
package com.fr.cache;

import java.util.HashMap;

/**
 * 最不经常使用淘汰：满时移除被读取次数最少的元素，次数相同时移除更久未读的
 */
public class LfuMemoryStore extends MemoryStore {

    public LfuMemoryStore(FRCache cache) {
        super(cache);
        map = new HashMap();
    }

    @Override
    protected void doPut(Unity element) throws CacheException {
        if (!isFull()) {
            return;
        }
        Unity victim = null;
        for (Object value : map.values()) {
            Unity candidate = (Unity) value;
            // 刚放入的元素不参与淘汰
            if (candidate == element) {
                continue;
            }
            // Fewer hits wins, and on equal hits the earlier last access wins. For example, hits
            // of 3 and 1 pick the second, and two elements with 2 hits last read at 100 and 200
            // pick the one at 100.
            if (victim == null || candidate.getHitCount() < victim.getHitCount()
                    || (candidate.getHitCount() == victim.getHitCount() && candidate.getLastAccessTime() < victim.getLastAccessTime())) {
                victim = candidate;
            }
        }
        if (victim != null) {
            // Removed by its own key, because the scan only holds the element.
            map.remove(victim.getObjectKey());
            if (cache.isExpired(victim)) {
                notifyExpiry(victim);
            } else {
                evict(victim);
            }
        }
    }
}
