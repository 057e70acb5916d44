package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * Generate rand number between 0 and 1
 */
public class RAND extends AbstractFunction {
    /**
     * Generate rand number between 0 and 1
     * @return e.g 0.2444
     */
    public Object run(Object args[]) {
        // Arguments are ignored. Math.random returns a value from 0 inclusive up to 1 exclusive.
        return new Double(Math.random());
    }

    public Type getType() {
        return Function.MATH;
    }
}
