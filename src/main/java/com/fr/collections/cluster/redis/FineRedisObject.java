package com.fr.collections.cluster.redis;

/**
 * 保存在 Redis 上的集合对象
 */
public interface FineRedisObject {

    /**
     * @return 带前缀的键名
     */
    String getName();

    /**
     * @return 创建时给出的名字
     */
    String getOriginalName();
}
