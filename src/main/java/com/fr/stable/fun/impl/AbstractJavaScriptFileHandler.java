/*
 * Base for JavaScriptFileHandler providers. It reports API level 1, the same as its @API
 * annotation, and supplies UTF-8 as the default encoding.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.mark.API;

/**
 * 如果需要在模板中对tag append或overwrite的js资源编解码进行处理，请继承这个类
 *
 */
@API(level = 1)
public abstract class AbstractJavaScriptFileHandler extends AbstractProvider implements JavaScriptFileHandler {

    @Override
    public int currentAPILevel() {
        return 1;
    }


    @Override
    public String encode() {
        // This charset name is used unless a subclass overrides encode.
        return "UTF-8";
    }

    /**
     * 提供类全路径名作为标识
     *
     * @return 类全路径名
     */
    @Override
    public String mark4Provider() {
        // This gives the same class-name identity as AbstractProvider, so equals and hashCode
        // compare handlers by concrete class.
        return this.getClass().getName();
    }
}
