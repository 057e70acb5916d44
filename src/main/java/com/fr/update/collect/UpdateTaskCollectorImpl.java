/*
 * Gathers update tasks into a list, dropping nulls, and hands back a read-only view of that list.
 */
package com.fr.update.collect;

import com.fr.update.task.UpdateTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateTaskCollectorImpl<T extends UpdateTask> implements UpdateTaskCollector<T> {

    private List<T> list = new ArrayList<>(8);

    @Override
    public void collect(T task) {
        if (task != null) {
            list.add(task);
        }
    }

    @Override
    public List<T> complete() {
        // The view reflects any later collect calls.
        return Collections.unmodifiableList(list);
    }
}
