package com.fr.cluster.core;

import java.util.Set;

/**
 * 集群共享内存.
 *
 */
public interface SharedMemoryStore {

    void start();

    void stop();

    /**
     * 获取整个集群：提交了key的全部节点中，key对应的值.
     */
    Object get(String key);

    /**
     * 设置集群内存值.
     *
     * @param key   集群内存key
     * @param value 集群内存value
     */
    void put(String key, Object value);

    /**
     * 删除集群内存值.
     *
     * @param key 集群内存key
     */
    void delete(String key);

    /**
     * 是否包含key.
     *
     * @param key 集群内存key
     * @return 是否包含
     */
    boolean containsKey(String key);

    /**
     * 是否包含value.
     *
     * @param value 集群内存value
     * @return 是否包含
     */
    boolean containsValue(Object value);

    /**
     * 本节点是否提交了这个key.
     *
     * @param key 集群内存key
     * @return 是否提交
     */
    boolean isSelf(String key);

    /**
     * getAllKeys covers keys from all nodes; getSelfKeys only those this node submitted, matching
     * isSelf.
     */
    Set<String> getAllKeys();

    Set<String> getSelfKeys();

}
