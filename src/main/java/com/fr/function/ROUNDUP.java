/*
 * Delegates to FunctionHelper.roundUpOrDown with true as its boolean flag (ROUNDDOWN passes false)
 * and returns that result as is.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;

public class ROUNDUP extends AbstractFunction{
	public ROUNDUP(){
	}

	public Object run(Object[] objects) {
		return FunctionHelper.roundUpOrDown(objects, true);
	}

    @Override
    public Type getType() {
        return MATH;
    }
}
