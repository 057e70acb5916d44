package com.fr.cleaner;

/**
 * Clears stored data by key, and keeps the list of keys that cleanDirt clears.
 */
public interface CleanerProvider {

    /**
     * 清理需要清理的key
     */
    void cleanDirt();

    /**
     * 清理特定的key
     */
    void clean(String key);

    /**
     * 清理所有数据
     */
    void cleanAll();

    /**
     * 注册需要清理的key
     *
     * @param key
     */
    void registryToClear(String key);

    /**
     * 移除需要清理的key
     * @param key
     */
    void unregister(String key);

    /**
     * 移除所有需要清理的key
     */
    void unregisterAll();
}
