/*
 * Set typed as a collection object, adding no methods.
 */
package com.fr.collections.api;

import java.util.Set;

public interface FineSet<V> extends Set<V>, FineCollectionObject {


}
