/*
 * Keys for data caching, which must redefine equals and hashCode to compare by content.
 */
package com.fr.data.impl;

/**
 * 数据缓存使用的key
 */
public interface DataCacheKey {

    @Override
    int hashCode();

    @Override
    boolean equals(Object obj);
}
