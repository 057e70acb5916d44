/*
 * Marker type with no methods, typed only as a collection object.
 */
package com.fr.collections.api;

public interface FineAsyncMap extends FineCollectionObject{
}
