package com.fr.task.chain;

/**
 * An action of a chain could not finish its job; the chain then goes on with the next action.
 */
public class ActionException extends Exception {

    private static final long serialVersionUID = -6173416873394032851L;

    /**
     * Carries no message or cause; only the exception type itself is signalled.
     */
    public ActionException() {
        super();
    }
}
