package com.fr.collections.api;

/**
 * 具有缓存性质的集合对象
 */
public interface FineCacheObject extends FineCollectionObject{
}
