/*
 * Base for font processors that supplies layer index -1 and API level 1, leaving the font handling
 * to subclasses.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.FontProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractFontProcessor implements FontProcessor{

    /**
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
