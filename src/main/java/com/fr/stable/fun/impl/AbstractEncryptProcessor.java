/*
 * Base for encryption processors that supplies API level 1 and layer index -1, leaving the
 * encryption logic to subclasses.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.EncryptProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractEncryptProcessor implements EncryptProcessor{

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * 重载内核中的加密逻辑的调用
     * 功能扩展的时候不能越底做bottom之后的逻辑处理
     */
    @Override
    public int layerIndex() {
        return -1;
    }
}
