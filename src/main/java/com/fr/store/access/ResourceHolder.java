package com.fr.store.access;

/**
 * 资源的获取
 */
public interface ResourceHolder {

    /**
     * 获取资源
     *
     * @return 资源
     */
    Object getResource();
}
