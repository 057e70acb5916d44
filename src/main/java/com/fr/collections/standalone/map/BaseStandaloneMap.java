/*
 * Adds a fixed name to a ConcurrentHashMap so that standalone maps can be told apart; the map
 * otherwise behaves as usual and rejects null keys and values.
 */
package com.fr.collections.standalone.map;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 单机 map 的基类，按名字区分的并发 map
 */
public class BaseStandaloneMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 6263526373462381263L;

    private final String name;

    public BaseStandaloneMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
