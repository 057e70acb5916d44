/*
 * Read access to string attributes by key, singly with an optional fallback, or all as a map.
 */
package com.fr.plugin.basic;

import java.util.Map;

/**
 * 添加属性，用于在全局或环境、或插件单独那设置的属性
 */
public interface AttributeReadable {

    public String getAttribute(String key);

    public String getAttribute(String key, String defaultValue);

    /**
     * 获取配置的属性
     *
     * @return 属性
     */
    public Map<String, String> getAttributes();
}
