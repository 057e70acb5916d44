/*
 * A concrete default ModuleShareProcessor. Its share directory is an empty string, its layer index
 * is 0 and its API level is 1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ModuleShareProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 如果要实现模块共享功能，请继承这个类。
 */
@API(level = 1)
public class AbstractModuleShareProcessor implements ModuleShareProcessor {

    /**
     * 获取共享目录
     *
     * @return 共享目录，默认为空字符串
     */
    @Override
    public String getShareDir() {
        return "";
    }


    @Override
    public int layerIndex() {
        // This returns 0, unlike the sibling base classes here, which return -1.
        return 0;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
