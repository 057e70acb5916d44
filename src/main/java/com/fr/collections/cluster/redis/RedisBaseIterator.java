package com.fr.collections.cluster.redis;

/**
 * 扫描得到字节元素的迭代器，如集合成员
 *
 * @param <V> 迭代出的值
 */
public abstract class RedisBaseIterator<V> extends BaseIterator<V, byte[]> {
}
