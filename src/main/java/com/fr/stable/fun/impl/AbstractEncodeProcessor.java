/*
 * Base for system encoding processors with layer index -1 and API level 1. The command line
 * encoding is the fixed name "GBK" unless getCommandLineEncode is overridden.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.SystemEncodeProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractEncodeProcessor implements SystemEncodeProcessor{

    /**
     * 重载内核中的字符编码逻辑的调用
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

    @Override
    public String getCommandLineEncode() {
        return "GBK";
    }
}
