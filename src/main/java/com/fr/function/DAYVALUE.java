/*
 * Returns the 1-based count of days from 1 January 1900 to the given date, so 1 January 1900 gives
 * 1 and 2 January 1900 gives 2.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;
import com.fr.third.joda.time.DateTime;
import com.fr.third.joda.time.Days;

import java.util.Date;

public class DAYVALUE extends AbstractFunction {
    /**
     * This shared reference point is midnight in the default time zone. Days.daysBetween counts
     * whole days only, so a later time of day does not add one.
     */
    private static DateTime dateSign = new DateTime(1900, 1, 1, 0, 0);

    public DAYVALUE() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object date = objs[0];
            Date dj = DateUtils.object2Date(date, false);
            DateTime dt = new DateTime(dj);
            return Days.daysBetween(dateSign, dt).getDays() + 1;
        }
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
