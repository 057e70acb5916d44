/*
 * Concurrent map typed as a collection object, adding no methods.
 */
package com.fr.collections.api;

import java.util.concurrent.ConcurrentMap;

public interface FineMap<K, V> extends ConcurrentMap<K, V>, FineCollectionObject {
}
