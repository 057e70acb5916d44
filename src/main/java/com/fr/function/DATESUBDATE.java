/*
 * Returns the difference between two dates, in a unit named by the third argument, as a Long
 * computed by DateUtils.subtractDate. Anything other than exactly three arguments, or a unit that
 * is not a String, gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Date;

public class DATESUBDATE extends AbstractFunction {
    public DATESUBDATE() {
    }

    public Object run(Object[] objs) {
        if (objs.length != 3) {
            return Primitive.ERROR_NAME;
        } else {
            Object date1 = objs[0];
            Object date2 = objs[1];
            Object mode = objs[2];
            // Both dates are converted before the unit's type is checked, so conversion still runs
            // when the result is ERROR_NAME.
            Date tempDate1 = DateUtils.object2Date(date1, false);
            Date tempDate2 = DateUtils.object2Date(date2, false);
            long result = 0L;
            if (mode instanceof String) {
                String temp = (String) mode;
                result = DateUtils.subtractDate(tempDate1, tempDate2, temp);
                return new Long(result);
            } else {
                return Primitive.ERROR_NAME;
            }
        }
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
