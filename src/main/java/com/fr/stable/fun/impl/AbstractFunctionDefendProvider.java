/*
 * Base for function defence providers with API level 1. Its selector accepts every receiver unless
 * a subclass overrides selector().
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.FunctionDefendProvider;
import com.fr.stable.fun.assist.Selector;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractFunctionDefendProvider extends AbstractProvider implements FunctionDefendProvider {

    @Override
    public Selector selector() {
        return Selector.ALWAYS;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
