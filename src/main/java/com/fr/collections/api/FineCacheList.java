package com.fr.collections.api;

/**
 * 具有缓存性质的 List
 */
public interface FineCacheList extends FineCollectionObject{
}
