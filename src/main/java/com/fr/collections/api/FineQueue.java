/*
 * Queue typed as a collection object, adding no methods.
 */
package com.fr.collections.api;

import java.util.Queue;

public interface FineQueue<V> extends Queue<V>, FineCollectionObject {
}
