/*
 * Turns one task attribute into the creator that builds its tasks.
 */
package com.fr.update.factory;

import com.fr.update.base.UpdateTaskAttr;

public interface UpdateTaskFactory {

    UpdateTaskCreator create(UpdateTaskAttr attr);

}
