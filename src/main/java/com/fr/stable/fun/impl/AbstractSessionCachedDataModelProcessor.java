/*
 * Base for SessionCachedDataModelProcessor implementations. It fixes API level 1, matching its
 * @API annotation, and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.SessionCachedDataModelProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractSessionCachedDataModelProcessor implements SessionCachedDataModelProcessor {


    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
