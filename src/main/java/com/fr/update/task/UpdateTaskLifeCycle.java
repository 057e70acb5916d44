/*
 * Hooks called around a task's execute: before comes first, and finish comes only after execute
 * returns without throwing.
 */
package com.fr.update.task;

public interface UpdateTaskLifeCycle {

    void before();

    void finish();
}
