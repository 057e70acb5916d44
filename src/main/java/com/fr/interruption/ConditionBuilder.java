package com.fr.interruption;

/**
 * Should return a new condition on each call.
 */
public interface ConditionBuilder<T> {

    /**
     * create a condition
     * @return condition
     */
    Condition<T> create();

}
