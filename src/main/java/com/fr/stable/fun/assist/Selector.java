/*
 * Predicate over an ObjectHolder. ALWAYS is a shared instance that accepts every receiver, null
 * included, without inspecting it.
 */
package com.fr.stable.fun.assist;

import com.fr.stable.bridge.ObjectHolder;

/**
 * 用户条件选择
 */
public interface Selector {
    Selector ALWAYS = new Selector() {
        @Override
        public boolean accept(ObjectHolder receiver) {
            return true;
        }
    };

    boolean accept(ObjectHolder receiver);
}
