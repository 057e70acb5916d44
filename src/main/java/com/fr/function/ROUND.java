/*
 * Hands the arguments unchanged to ROUND5.getRoundValue with its boolean flag set to false, and
 * returns that result.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;

public class ROUND extends AbstractFunction {
	
	public Object run(Object[] objects) {
		return ROUND5.getRoundValue(objects, false);
	}

	@Override
	public Type getType() {
		return MATH;
	}
}
