package com.fr.stable.fun;

/**
 * 可以同时存在多个的插件接口的标识, 标识相同的视为同一个
 */
public interface Provider {

    /**
     * 标识
     *
     * @return 标识
     */
    String mark4Provider();
}
