/*
 * Base for processors that supply image paths for export and printing. It fixes layer index -1 and
 * API level 1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ImageOutputProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 导出、打印资源图片路径
 */
@API(level = 1)
public abstract class AbstractImageOutputProcessor implements ImageOutputProcessor {


    /**
     * 重载内核中的输出方法的调用
     * 功能扩展的时候不能越底做bottom之后的逻辑处理
     */
    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
