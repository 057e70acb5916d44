/*
 * Formula function returning a date's day of the week as 0 for Sunday through 6 for Saturday, read
 * in the default time zone.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WEEKDAY extends AbstractFunction {
    
    @Override
    public Object run(Object[] params) {
        if (params.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Date date = DateUtils.object2Date(params[0], false);

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives a
        // zero base.
        weekday = weekday - 1;
        return new Integer(weekday);
    }
    
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
