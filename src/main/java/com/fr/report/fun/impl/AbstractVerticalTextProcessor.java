/*
 * Base for vertical text processors that reports API level 1 and layer index -1, leaving the text
 * logic to subclasses.
 */
package com.fr.report.fun.impl;

import com.fr.report.fun.VerticalTextProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractVerticalTextProcessor implements VerticalTextProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
