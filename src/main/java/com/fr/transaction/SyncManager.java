/*
 * Keeps a per-thread map of transaction resources keyed by arbitrary objects, so code on one
 * thread can share values without passing them along. bindResource creates the thread's map on
 * first use, and getResource, unbindResource and isTransactionOpen treat a thread with no map as
 * having nothing bound.
 */
package com.fr.transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于事务的一些辅助方法和变量
 */
public class SyncManager {

    public final static String CHECK_KEY = "check_key";

    /**
     * Each thread has its own map, so a resource bound on one thread is invisible to others; the
     * map stays set after its entries are unbound, and later binds reuse it.
     */
    private final static ThreadLocal<Map<Object, Object>> resources = new ThreadLocal<Map<Object, Object>>();


    /**
     * 获取事务资源
     */
    public static Object getResource(Object key) {

        Map<Object, Object> map = resources.get();

        if (map == null) {
            return null;
        }

        return map.get(key);
    }


    /**
     * 绑定事务资源
     */
    public static void bindResource(Object key, Object value) throws IllegalStateException {

        Map<Object, Object> map = resources.get();

        // set ThreadLocal Map if none found
        if (map == null) {

            map = new HashMap<Object, Object>();

            resources.set(map);
        }

        map.put(key, value);
    }

    /**
     * 事务结束后，解绑资源
     */
    public static Object unbindResource(Object key) {

        Map<Object, Object> map = resources.get();

        if (map == null) {
            return null;
        }

        return map.remove(key);
    }

    /**
     * 检测是否开启事务
     *
     * @param key key
     * @return true:开启，false:未开启
     */
    public static boolean isTransactionOpen(Object key) {

        Map<Object, Object> map = resources.get();

        // True only when a map exists and the value bound to key is non-null, so binding null
        // under a key still reads as not open.
        return !(map == null || map.get(key) == null);
    }
}
