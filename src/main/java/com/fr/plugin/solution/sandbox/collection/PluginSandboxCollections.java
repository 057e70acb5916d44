/*
 * Static factories that return the package-private sandbox map, set and list through the standard
 * collection interfaces.
 */
package com.fr.plugin.solution.sandbox.collection;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 沙箱默认集合构造者
 *
 */
public class PluginSandboxCollections {

    /**
     * @return 默认的沙箱集合map
     */
    public static <K, V> Map<K, V> newSandboxMap() {
        return new DefaultSandboxMap<K, V>();
    }

    /**
     * @return 默认的沙箱集合set
     */
    public static <E> Set<E> newSandboxSet() {
        return new DefaultSandboxSet<E>();
    }

    /**
     * @return 默认的沙箱集合list
     */
    public static <E> List<E> newSandboxList() {
        return new DefaultSandboxList<E>();
    }

    public static <K, V> Map<K, V> newSandboxMap(Map<K, V> m) {
        // The entries of m are copied rather than wrapped, and none of them is tied to a plugin.
        return new DefaultSandboxMap<K,V>(m);
    }

    public static  <E> Set<E> newSandboxSet(E... es) {
        return new DefaultSandboxSet<E>(es);
    }

    public static  <E> List<E> newSandboxList(E... es) {
        // Seed elements are added directly, without ids.
        return new DefaultSandboxList<E>(es);
    }

}
