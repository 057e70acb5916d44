package com.fr.stable.fun;

/**
 * 插件接口的API等级, 与实现类上@API注解的level比较, 判断插件是否可用
 */
public interface Level {

    /**
     * 当前的API等级
     *
     * @return 等级
     */
    int currentAPILevel();
}
