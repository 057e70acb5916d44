package com.fr.collections.config;

/**
 * 集合配置.
 *
 */
public interface CollectionsConfig {

    /**
     * 获取集合类型
     *
     * @return 类型
     */
    String getType();

    /**
     * 设置节点id
     *
     * @param nodeId
     */
    void setNodeId(String nodeId);

    /**
     * 设置key前缀
     *
     * @param keyPrefix
     */
    void setKeyPrefix(String keyPrefix);

    /**
     * 获取key前缀
     *
     * @return key前缀
     */
    String getKeyPrefix();

}
