/*
 * Delegates to FunctionHelper.roundUpOrDown with false as its boolean flag (ROUNDUP passes true)
 * and returns that result as is.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;

public class ROUNDDOWN extends AbstractFunction {
    public ROUNDDOWN(){
    }

    public Object run(Object[] objects) {
        return FunctionHelper.roundUpOrDown(objects, false);
    }

    @Override
    public Type getType() {
        return MATH;
    }
}
