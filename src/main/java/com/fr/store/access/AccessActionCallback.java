package com.fr.store.access;

/**
 * 定义数据访问的动作
 *
 * @param <T> 在ResourceHolder作用下，T可以是[Map或者Jedis]等
 */
public interface AccessActionCallback<T> {

    /**
     * Runs one access action against the resource from the holder and returns its result.
     */
    T doInServer(ResourceHolder resourceHolder);
}
