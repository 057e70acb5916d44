package com.fr.collections.api;

/**
 * 具有缓存性质的队列
 */
public interface FineCacheQueue extends FineCollectionObject{
}
