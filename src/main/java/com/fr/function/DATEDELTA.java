/*
 * Shifts a date by a number of days. The first argument is used as a Date or converted to one, and
 * the second is truncated to an int day count that may be negative.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DATEDELTA extends AbstractFunction {
    public DATEDELTA() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 2) {
            return Primitive.ERROR_NAME;
        } else {
            Object obj = objs[0];
            Number number = Utils.objectToNumber(objs[1], false);
            int delta = number.intValue();
            Date date = obj instanceof Date ? (Date) obj : DateUtils.object2Date(obj, false);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            // Field 5 is Calendar.DAY_OF_MONTH, and add rolls across month and year ends, so
            // adding 1 to 31 December gives 1 January.
            calendar.add(5, delta);
            return calendar.getTime();
        }
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
