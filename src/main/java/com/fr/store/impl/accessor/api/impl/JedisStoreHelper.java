/*
 * Converts the collections' set, sort and scan parameters into Jedis parameter objects and Jedis
 * tuples back into FineTuple, pages a key scan through to its end, and keeps a map from channel to
 * pub/sub listener. Each conversion fetches its converter through getInstance on every call, and a
 * null input becomes a default Jedis parameter object or an empty set instead of reaching a
 * converter. The registry map is static, so every store in the process shares it, keyed by channel
 * name.
 */
package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.cluster.params.FineSetParams;
import com.fr.collections.cluster.params.FineSortingParams;
import com.fr.collections.cluster.params.FineTuple;
import com.fr.collections.cluster.pubsub.FinePubSub;
import com.fr.collections.cluster.redis.convertor.RedisCollectionParamsConverter;
import com.fr.collections.cluster.redis.convertor.RedisScanParamsConverter;
import com.fr.collections.cluster.redis.convertor.RedisSortingParamsConverter;
import com.fr.collections.cluster.redis.convertor.RedisTupleConverter;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.third.redis.clients.jedis.ScanParams;
import com.fr.third.redis.clients.jedis.SortingParams;
import com.fr.third.redis.clients.jedis.Tuple;
import com.fr.third.redis.clients.jedis.params.SetParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the single-server and the cluster store share: the conversion of the collections'
 * parameters and results to and from Jedis's, the channels being subscribed, and a scan of every page.
 */
final class JedisStoreHelper {

    private JedisStoreHelper() {
    }

    /**
     * Every page of a scan with no cursor given, until the cursor comes back to the start.
     */
    static FineScanResult<String> scanAll(FineStore store, FineScanParams params) {
        // Pages are appended in arrival order without removing duplicates. For example, if the
        // first call returns cursor "17" with three keys and the second returns the start pointer
        // with two keys, the result holds five keys. The cursor returned is always the start
        // pointer.
        List<String> keys = new ArrayList<String>();
        String cursor = ScanParams.SCAN_POINTER_START;
        do {
            FineScanResult<String> page = store.scan(cursor, params);
            keys.addAll(page.getResult());
            cursor = page.getCursor();
        } while (!ScanParams.SCAN_POINTER_START.equals(cursor));
        return new FineScanResult<String>(cursor, keys);
    }

    static SetParams toSetParams(FineSetParams params) {
        if (params == null) {
            return new SetParams();
        }
        // Any exception from the converter, including a ClassCastException from the cast, surfaces
        // as an IllegalArgumentException that wraps it.
        try {
            return (SetParams) RedisCollectionParamsConverter.getInstance().converter(params);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static SortingParams toSortingParams(FineSortingParams params) {
        if (params == null) {
            return new SortingParams();
        }
        try {
            return RedisSortingParamsConverter.getInstance().converter(params);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static ScanParams toScanParams(FineScanParams params) {
        // Unlike the set and sort conversions, failures here are not wrapped and propagate
        // unchanged.
        return params == null ? new ScanParams() : RedisScanParamsConverter.getInstance().converter(params);
    }

    static Set<FineTuple> toFineTuples(Collection<Tuple> tuples) {
        // A LinkedHashSet keeps the order of the Jedis reply, so a range read in score order stays
        // in score order. A null reply gives an empty set.
        Set<FineTuple> result = new LinkedHashSet<FineTuple>();
        if (tuples != null) {
            for (Tuple tuple : tuples) {
                result.add(RedisTupleConverter.getInstance().converter(tuple));
            }
        }
        return result;
    }

    /**
     * 订阅中的频道，用于在其他线程上退订
     */
    static class PubSubRegistry {

        /**
         * Holds one listener per channel, so registering a channel again replaces the earlier
         * listener.
         */
        private static final Map<String, FinePubSub> ROOMS = new ConcurrentHashMap<String, FinePubSub>();

        static void register(FinePubSub sub, String... rooms) {
            for (String room : rooms) {
                ROOMS.put(room, sub);
            }
        }

        static void unregister(FinePubSub sub) {
            // Removes every channel whose value equals sub, whatever channels it was registered
            // with.
            ROOMS.values().removeAll(Collections.singleton(sub));
        }

        static void unsubscribe(String... rooms) {
            for (String room : rooms) {
                // The entry is removed before unsubscribing, so a second call for the same room
                // finds nothing and does nothing.
                FinePubSub sub = ROOMS.remove(room);
                if (sub != null && sub.isSubscribed()) {
                    sub.unsubscribe(room);
                }
            }
        }
    }
}
