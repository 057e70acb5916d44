/*
 * A unit of update work, started by a single run call that returns nothing.
 */
package com.fr.update.runner;

public interface UpdateTaskRunner {

    void run();
}
