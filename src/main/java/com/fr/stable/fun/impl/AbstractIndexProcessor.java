/*
 * Base for index processors that supplies layer index -1 and API level 1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.IndexProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractIndexProcessor implements IndexProcessor {

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
