/*
 * Returns 366 for a leap year and 365 otherwise. A numeric argument is taken as the year itself;
 * any other argument is converted to a date and its year is used.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class DAYSOFYEAR extends AbstractFunction {
    public DAYSOFYEAR() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object date = objs[0];
            int year;
            if (date instanceof Number) {
                year = ((Number) date).intValue();
            } else {
                // Date.getYear counts from 1900, hence the addition.
                year = DateUtils.object2Date(date, false).getYear() + 1900;
            }

            // A year is a leap year if it divides by 400, or by 4 but not by 100, so 2000 gives
            // 366 and 1900 gives 365.
            return year % 400 != 0 && (year % 4 != 0 || year % 100 == 0) ? new Integer(365) : new Integer(366);
        }
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
