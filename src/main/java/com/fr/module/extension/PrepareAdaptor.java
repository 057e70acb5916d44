/*
 * Activator whose start and stop do nothing, so subclasses supply only prepare().
 */
package com.fr.module.extension;

import com.fr.module.Activator;

public abstract class PrepareAdaptor extends Activator implements Prepare {
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
