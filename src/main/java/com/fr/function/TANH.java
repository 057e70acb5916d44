/*
 * Computes the hyperbolic tangent of the first argument from the exponential formula and returns
 * it as a number; a missing or non-numeric first argument gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * Returns the hyperbolic tangent of a number.
 */
public class TANH extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object o = args[0];
        if (o instanceof Number) {
            Number n = (Number) o;
            // Worked value: d = 1 gives (2.718 - 0.368) / (0.368 + 2.718), about 0.762; d = 0
            // gives 0.
            double d = n.doubleValue();
            //tanh(x) = (e^x-e^(-x))/(e^x+e^(-x))
            double result = (Math.pow(Math.E, d) - Math.pow(Math.E, -d)) / (Math.pow(Math.E, -d) + Math.pow(Math.E, d));
            return FunctionHelper.asNumber(result);
        }
        return Primitive.ERROR_NAME;
    }
    
    @Override
    public Type getType() {
        return MATH;
    }
}
