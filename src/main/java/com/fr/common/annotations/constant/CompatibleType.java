package com.fr.common.annotations.constant;

/**
 * {@link com.fr.common.annotations.Compatible}的兼容方式
 */
public enum CompatibleType {
    /**
     * 方法签名需要保持兼容
     */
    API,
    /**
     * 序列化后的结构需要保持兼容（跨节点、跨版本传输或存储）
     */
    SERIALIZED
}
