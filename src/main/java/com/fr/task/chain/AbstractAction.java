package com.fr.task.chain;

import com.fr.log.FineLoggerFactory;

/**
 * Abstract action which does its own job and returns the result if it is
 * not null and valid. Otherwise it runs the next node of the chain, also
 * when its own job throws an ActionException.
 * 
 * @param <T> The final return type of the chain of the actions.
 */
public abstract class AbstractAction<T> implements Action<T> {

    public T run(ActionChain<T> chain) {
        T obj = null;
        try {
            // An ActionException counts the same as a null result and passes control down the
            // chain.
            obj = this.doRun();
        } catch (ActionException e) {
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }

        // Null is always a failure; validate decides only for non-null results.
        if (null != obj && this.validate(obj)) {
            return obj;
        }

        return chain.run();
    }

    /**
     * Judge whether the returned object is success or not.
     * <p>
     * <i>By default, any not-null object will be success.
     * </i>
     */
    protected boolean validate(T obj) {
        return true;
    }
    
    /**
     * Do the actual work of current action.
     * @throws ActionException Failed to finish current action.
     */
    protected abstract T doRun() throws ActionException;
    
}
