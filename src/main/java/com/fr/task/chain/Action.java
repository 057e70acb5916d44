package com.fr.task.chain;

/**
 * Action interface to support simple Chain Of Responsibility design
 * pattern.
 * <p>
 * While finished the sub job of itself, it will not forget to trigger
 * the next action of ActionChain if it is successful. IMPORTANT: do NOT
 * forgot it, otherwise, the chain will be broken and NOBODY will takeover
 * the job finally.
 * <p>
 * In the one chain, each Action decides the shared return data type. The
 * chain will stop once an Action gets a notNull obj and thinks it as
 * success and then it returns.
 * 
 */
public interface Action<T> {

    /**
     * Run the current Action and decides to trigger the next action or
     * not according to the result of the current Action.
     * 
     * @param chain The ActionChain which will be executed next.
     * @return The executed result of current Action or next one.
     */
    public T run(ActionChain<T> chain);
    
}
