package com.fr.json;

/**
 * 自己给出JSON文本的对象, 编码时原样写入
 */
public interface JSONString {

    /**
     * 转成JSON文本
     *
     * @return JSON文本
     */
    String toJSONString();
}
