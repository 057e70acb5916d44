/*
 * Cache map subtype that adds no methods to FineCacheMap.
 */
package com.fr.collections.api;

public interface FineCapacityCacheMap<K, V> extends FineCacheMap<K, V> {

}
