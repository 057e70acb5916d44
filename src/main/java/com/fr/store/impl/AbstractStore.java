/*
 * Base for Store implementations that reports API level 1 and layer index -1.
 */
package com.fr.store.impl;

import com.fr.store.Store;

public abstract class AbstractStore implements Store {

    @Override
    public int currentAPILevel() {

        return 1;
    }

    @Override
    public int layerIndex() {

        return -1;
    }
}
