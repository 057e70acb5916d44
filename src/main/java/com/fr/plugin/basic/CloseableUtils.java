/*
 * Filters sets and maps by dropping null members and Closeable members that report themselves
 * closed. Each filter builds a new collection of the input's own class through its no-argument
 * constructor and leaves the input unchanged.
 */
package com.fr.plugin.basic;

import java.util.Map;
import java.util.Set;

/**
 * 清理工具
 */
public abstract class CloseableUtils {

    /**
     * 判断是否被清理
     *
     * @param obj 对象
     * @return 如果被清理，返回true
     */
    public static boolean isClosed(Object obj) {
        // Null counts as closed, so null elements and null map values are filtered out too;
        // objects that do not implement Closeable are always kept.
        return obj == null || (obj instanceof Closeable && ((Closeable) obj).___isClosed___());
    }

    /**
     * 过滤掉set里面的已经清理的元素
     *
     * @param set 集合
     * @return 过滤完成的set
     */
    public static <T> Set<T> filterSet(Set<T> set) {
        if (set == null) {
            return null;
        }
        try {
            // A set class without an accessible no-argument constructor, such as an unmodifiable
            // wrapper, fails here and is rethrown as RuntimeException.
            Set<T> newSet = (Set<T>) set.getClass().newInstance();
            for (T t : set) {
                if (!isClosed(t)) {
                    newSet.add(t);
                }
            }
            return newSet;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 过滤掉Map里面的已经清理的元素
     *
     * @param map 映射
     * @return 过滤完成的map
     */
    public static <T, K> Map<T, K> filterMap(Map<T, K> map) {
        if (map == null) {
            return null;
        }
        try {
            Map<T, K> newMap = (Map<T, K>) map.getClass().newInstance();
            for (Map.Entry<T, K> entry : map.entrySet()) {
                // Only values are tested; keys are copied as they are.
                if (!isClosed(entry.getValue())) {
                    newMap.put(entry.getKey(), entry.getValue());
                }
            }
            return newMap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
