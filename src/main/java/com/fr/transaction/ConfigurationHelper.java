package com.fr.transaction;

/**
 *
 * the configuration handle helper
 *
 */
public interface ConfigurationHelper {

    /**
     * Runs the worker as one configuration transaction and reports whether it succeeded.
     */
    boolean update(Worker worker);

    boolean modify(WorkerFacade worker);

}
