/*
 * Returns the seconds field, from 0 to 59, of a date/time argument.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Returns the second value in the date/time.
 */
public class SECOND extends AbstractFunction {

	public Object run(Object[] args) {
		if (args.length < 1) {
			return Primitive.ERROR_NAME;
		}

		// The argument is converted with DateUtils.object2Date first, so values other than Date
		// can also be accepted.
		Date date = DateUtils.object2Date(args[0], false);
		// The default GregorianCalendar reads its fields in the JVM's default time zone.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);

		return new Integer(cal.get(GregorianCalendar.SECOND));
	}

	public Function.Type getType() {
		return Function.DATETIME;
	}
}
