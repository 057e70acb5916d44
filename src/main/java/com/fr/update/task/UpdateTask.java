/*
 * A task with a type marker and a main step; callers run it as before, then execute, then finish.
 */
package com.fr.update.task;

import com.fr.update.base.UpdateTaskMarker;

public interface UpdateTask extends UpdateTaskLifeCycle {

    UpdateTaskMarker key();

    void execute();
}
