/*
 * Computes Math.tan of the first Number found among the arguments, read as radians, and returns it
 * through FunctionHelper.asNumber; arguments after that Number are ignored.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;

/**
 *Returns the trigonometrical tangent of an angle.
 */
public class TAN extends AbstractFunction {
    public Object run(Object[] args) {
        // With no Number among the arguments the result stays 0, so TAN() and TAN("x") both return
        // 0 rather than an error.
        double result = 0;
        Object o = null;
        for (int i = 0; i < args.length; i++) {
            o = args[i];
            if (o instanceof Number) {
                Number n = (Number) o;
                result = Math.tan(n.doubleValue());
                break;
            }
        }
        return FunctionHelper.asNumber(result);
    }
    
    @Override
    public Type getType() {
        return MATH;
    }
}
