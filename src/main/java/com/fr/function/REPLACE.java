/*
 * Replaces text either by matching a substring or by position, depending on the argument count.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 3个参数时替换全部匹配的文本, 4个参数时按起始位置和长度替换
 * */
public class REPLACE extends AbstractFunction {

	private static final int PARA_LENGTH_THREE = 3;
	private static final int PARA_LENGTH_FOUR = 4;

	@Override
	public Object run(Object[] args) {
		if (args.length < PARA_LENGTH_THREE || args.length > PARA_LENGTH_FOUR) {
			return Primitive.ERROR_NAME;
		}

		if (args.length == PARA_LENGTH_THREE) {
			// With three arguments, every occurrence of the second text inside the first is
			// replaced by the third.
			return Utils.replaceAllString(Utils.objectToString(args[0]),
					Utils.objectToString(args[1]), Utils.objectToString(args[2]));
		} else if (args.length == PARA_LENGTH_FOUR) {
			Object orinal = args[0];
			int startpos = -1;
			Object s = args[1];
			if (s instanceof Number) {
				startpos = ((Number) s).intValue();
			}
			int len = -1;
			Object l = args[2];
			if (l instanceof Number) {
				len = ((Number) l).intValue();
			}
			// The start is 1-based and the length must not be negative. Non-numeric values keep -1
			// and fail this check.
			if (startpos >= 1 && len >= 0) {
				Object newString = args[3];
				if (orinal != null) {
					String str = Utils.objectToString(orinal);
					// A span running past the end of the text returns an empty string rather than
					// an error.
					if ((startpos + len - 1) > str.length()) {
						return "";
					}
					// For "abcdef" with start 2, length 3 and "X", pre is "a" and post is
					// substring(4) = "ef", giving "aXef".
					String pre = str.substring(0, startpos - 1);
					String post = str.substring(startpos + len - 1);
					return pre + newString + post;
				} else {
					return Primitive.ERROR_VALUE;
				}
			} else {
				return Primitive.ERROR_VALUE;
			}

		} else {
			return Primitive.ERROR_VALUE;
		}

	}

	public Function.Type getType() {
		return Function.TEXT;
	}

}
