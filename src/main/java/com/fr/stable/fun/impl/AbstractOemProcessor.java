/*
 * Base for OemProcessor implementations. It fixes API level 1, matching its @API annotation, and
 * layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.OemProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractOemProcessor implements OemProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
