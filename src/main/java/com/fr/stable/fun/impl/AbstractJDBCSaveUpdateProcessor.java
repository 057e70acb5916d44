/*
 * Base for JDBCSaveUpdateProcessor implementations. It fixes the API level at 1, matching its @API
 * annotation, and the layer index at -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.JDBCSaveUpdateProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractJDBCSaveUpdateProcessor implements JDBCSaveUpdateProcessor {


    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
