/*
 * Collects actions into one chain, in the order given and keeping duplicates, and returns that
 * same chain from build.
 */
package com.fr.task.chain;

/**
 * ActionChain builder class.
 */
public class ActionChainBuilder<T> {
    private ApplicationActionChain<T> chain;

    private ActionChainBuilder() {
        this.chain = new ApplicationActionChain<T>();
    }

    public static <T> ActionChainBuilder<T> newBuilder(Class<T> clazz) {
        return new ActionChainBuilder<T>();
    }

    public ActionChainBuilder<T> with(Action<T>... actions) {
        for (Action<T> action : actions) {
            this.chain.addAction(action);
        }
        return this;
    }

    public ActionChainBuilder<T> with(Iterable<Action<T>> actions) {
        for (Action<T> action : actions) {
            this.chain.addAction(action);
        }
        return this;
    }

    /**
     * Returns the live chain, not a copy, so later with calls still change it.
     */
    public ActionChain<T> build() {
        return this.chain;
    }
    
}
