/*
 * Measures the distance between two dates in a unit chosen by a third String argument. Each date
 * is used as it is or converted by DateUtils, then placed on a Gregorian calendar so its fields
 * can be read. Every unit's result is an absolute value, so argument order does not change the
 * sign. An unrecognised unit returns 0.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Date;
import java.util.GregorianCalendar;

public class DATEDIF extends AbstractFunction {
    public DATEDIF() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 3) {
            return Primitive.ERROR_NAME;
        } else if (!(objs[2] instanceof String)) {
            return Primitive.ERROR_NAME;
        } else {
            Date date1 = null;
            if (objs[0] instanceof Date) {
                date1 = (Date) objs[0];
            } else {
                date1 = DateUtils.object2Date(objs[0], false);
            }

            Date date2 = null;
            if (objs[1] instanceof Date) {
                date2 = (Date) objs[1];
            } else {
                date2 = DateUtils.object2Date(objs[1], false);
            }

            int result = 0;
            GregorianCalendar c1 = new GregorianCalendar();
            c1.setTime(date1);
            GregorianCalendar c2 = new GregorianCalendar();
            c2.setTime(date2);
            if (objs[2].equals("D")) {
                // 8.64E7 is the number of milliseconds in a day. The quotient is truncated, so a
                // gap of 36 hours counts as 1 day.
                result = Math.abs((int) ((date1.getTime() - date2.getTime()) / 8.64E7));
            }

            if (objs[2].equals("M")) {
                // Fields 1 and 2 are year and month, so only those count: 31 January to 1 February
                // gives 1.
                result = Math.abs((c1.get(1) - c2.get(1)) * 12 + c1.get(2) - c2.get(2));
            }

            if (objs[2].equals("Y")) {
                result = Math.abs(c1.get(1) - c2.get(1));
            }

            if (objs[2].equals("MD")) {
                // Field 5 is the day of month, so MD compares day numbers alone; field 6, used
                // below, is the day of year.
                result = Math.abs(c1.get(5) - c2.get(5));
            }

            if (objs[2].equals("YM")) {
                result = Math.abs(c1.get(2) - c2.get(2));
            }

            if (objs[2].equals("YD")) {
                result = Math.abs(c1.get(6) - c2.get(6));
            }

            return new Integer(result);
        }
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
