/*
 * Multiplies all non-null arguments as doubles, flattening arrays recursively, and returns the
 * product through FunctionHelper.asNumber; with no arguments the product is 1.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 乘积函数
 *
 */
public class PRODUCT extends AbstractFunction {
	@Override
	public Object run(Object[] args) {
		double result = 1;

		for (int i = 0; i < args.length; i++) {
			if (args[i] != null) {
				result *= parseProductObject(args[i]);
			}
		}
		return FunctionHelper.asNumber(result);
	}

	/**
	 * Numbers use their double value and booleans count as 1 or 0. Arrays multiply their own
	 * elements, and other values are parsed from their text. Unparseable text contributes 1, so
	 * ("a", 3) gives 3.
	 */
	private double parseProductObject(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}

		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue() ? 1.0D : 0.0D;
		}

		if (obj instanceof FArray) {
			FArray farray = (FArray) obj;
			double res = 1.0D;
			int length = farray.length();
			for (int i = 0; i < length; i++) {
				res *= parseProductObject(farray.elementAt(i));
			}
			return res;
		}

		try {
			return Double.parseDouble(obj.toString());
		} catch (NumberFormatException nfe) {
			// do nothing
		}

		return 1.0D;
	}

	@Override
	public Type getType() {
		return Function.MATH;
	}
}
