/*
 * Base factory that builds no creator, returning null for every attribute passed in.
 */
package com.fr.update.factory;

import com.fr.update.base.UpdateTaskAttr;

public abstract class AbstractUpdateTaskFactory implements UpdateTaskFactory {

    @Override
    public UpdateTaskCreator create(UpdateTaskAttr attr) {
        return null;
    }
}
