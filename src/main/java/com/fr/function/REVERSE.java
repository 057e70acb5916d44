/*
 * Negates a single Boolean argument. Any other argument, or any argument count other than one,
 * gives ERROR_VALUE.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * REVERSE -把TRUE变成FALSE，把FALSE变成TRUE.
 */
public class REVERSE extends AbstractFunction {

	public Object run(Object[] args) {

		if (args.length != 1)
			return Primitive.ERROR_VALUE;

		// The result starts as the error value, so a non-Boolean argument falls through to it.
		Object val = Primitive.ERROR_VALUE;
		Object obj = args[0];
		if (obj instanceof Boolean) {
			if (((Boolean) obj).equals(Boolean.FALSE)) {
				val = Boolean.TRUE;
			}else {
				val = Boolean.FALSE;
			}
		}

		return val;

	}

	public Type getType() {
		return Function.LOGIC;
	}
}
