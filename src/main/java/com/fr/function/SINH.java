/*
 * Computes the hyperbolic sine of the first argument as a Double. Only vals[0] is read, so a
 * non-numeric first argument gives ERROR_NAME even when later ones are numbers.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * SINH 函数为数字number返回双曲正弦值
 * 
 */
public class SINH extends AbstractFunction {

	/**
	 * 返回1个Double
	 */
	public Object run(Object[] vals) {
		double retval = 0d;
		if (vals.length < 1) {
			return Primitive.ERROR_NAME;
		} else {
			Object val = vals[0];
			if (val instanceof Number) {
				double number = ((Number) val).doubleValue();
                    // Computes (e^x - e^-x) / 2; for x = 1 this is (2.71828 - 0.36788) / 2, about
                    // 1.1752.
                    retval = (Math.pow(Math.E, number) - Math.pow(Math.E, -number)) / 2;
				return new Double(retval);
			}
			return Primitive.ERROR_NAME;
		}
	}

	public Type getType() {
		return Function.MATH;
	}

}
