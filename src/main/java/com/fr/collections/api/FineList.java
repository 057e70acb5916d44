/*
 * List typed as a collection object that redeclares subList with the same signature.
 */
package com.fr.collections.api;

import java.util.List;

public interface FineList<V> extends List<V>, FineCollectionObject {

    public List<V> subList(int fromIndex, int toIndex);
}
