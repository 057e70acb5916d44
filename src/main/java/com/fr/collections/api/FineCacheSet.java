package com.fr.collections.api;

/**
 * 具有缓存性质的 Set
 */
public interface FineCacheSet extends FineCollectionObject {
}
