/*
 * Factory that wraps each attribute in a new DefaultTaskCreator, one creator per call.
 */
package com.fr.update.factory;

import com.fr.update.base.UpdateTaskAttr;

public class DefaultTaskFactory extends AbstractUpdateTaskFactory {

    @Override
    public UpdateTaskCreator create(UpdateTaskAttr attr) {
        return new DefaultTaskCreator(attr);
    }
}
