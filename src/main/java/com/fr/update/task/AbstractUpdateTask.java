/*
 * Base task with empty before and finish hooks, so only key and execute need implementing.
 */
package com.fr.update.task;

public abstract class AbstractUpdateTask implements UpdateTask {

    @Override
    public void before() {

    }

    @Override
    public void finish() {

    }
}
