/*
 * Normalizes cell values into IndexKeys so that equal data matches across types.
 */
package com.fr.data.index.hash;

import com.fr.general.CommonDateUtils;
import com.fr.general.DateUtils;
import com.fr.general.doubleparse.NumberParser;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.util.Date;

public class IndexKeyFactory {
	public static IndexKey createKey(Object obj) {
		Object key = checkValue(obj);
		return new ObjectIndexKey(key);
	}

	private static Object checkValue(Object obj) {
		// Null maps to Primitive.NULL, so empty cells can be indexed and looked up.
		if (obj == null) {
			obj = Primitive.NULL;
		} else if (obj instanceof String) {
			String str = (String) obj;
			// Strings are tried as numbers first, then as dates. One that parses as neither stays
			// a string.
			if (StableUtils.isNumber(str)) {
				NumberParser number = NumberParser.readJavaFormatString(str);
				if (number != NumberParser.EMPTY) {
					return number.doubleValue();
				}
			}
			if (CommonDateUtils.isDate(str)) {
				Date d = DateUtils.string2Date(str, true);
				if (d != null) {
					return d.getTime();
				}
			}
		} else if (obj instanceof Number) {
			// Numbers become doubles and dates become epoch milliseconds, matching the string
			// conversions above.
			return ((Number)obj).doubleValue();
		} else if (obj instanceof Date) {
			return ((Date)obj).getTime();
		}

		return obj;
	}
}
