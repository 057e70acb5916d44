/*
 * Returns the last characters of the text form of a value, one character by default.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class RIGHT extends AbstractFunction {

	@Override
	public Object run(Object[] args) {

		if (args.length < 1) {
			return Primitive.ERROR_NAME;
		}

		Object orinal = args[0];
		int num = 1;
		if (args.length > 1) {
			Object o = args[1];
			if (o instanceof Number) {
				num = ((Number) o).intValue();
			}
		}
		
		try {
			String str = Utils.objectToString(orinal);
			int len = str.length();
			// The count is clamped to 0..len. For "hello" and 3, startIdx is 2, giving "llo"; a
			// count of 10 returns the whole text, and a negative count returns "".
			int startIdx = len - Math.max(0, Math.min(num, len));
		    return str.substring(startIdx);
		} catch (Exception e) {
			// Any failure while converting or slicing gives an empty string.
			return "";
		}
		
	}

	public Function.Type getType() {
		return Function.TEXT;
	}

}
