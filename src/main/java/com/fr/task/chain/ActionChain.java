package com.fr.task.chain;

/**
 * Chain which will run the actions sequencely with their order in the
 * action array.
 * <p>
 * Each action will run just once and the run will exit once there is
 * one notNull object returned by any action.
 * <p>
 * It is also used to trigger the action from current Action.
 */
public interface ActionChain<T> {

    /**
    * Run the Actions one by one until one returns a notNull object.
    * 
     * @return The returned object of Action which is not null.
    */
    public T run();
    
}
