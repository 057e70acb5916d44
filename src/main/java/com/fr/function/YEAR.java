/*
 * Formula function returning a year, either for a date argument or for a single number of days.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class YEAR extends AbstractFunction {
    
    @Override
    public Object run(Object[] args) {
        GregorianCalendar c = new GregorianCalendar();

        Date date = new Date();
        if (args.length == 1 && (args[0] instanceof Number)) {
            long distance = ((Number) args[0]).longValue();
            // A lone number counts days after the epoch, and the result is that instant's year
            // minus 70; in UTC, 0 gives 1970 - 70 = 1900 and 365 gives 1901.
            date.setTime(distance * 3600 * 24 * 1000);
            c.setTime(date);
            int day = c.get(Calendar.YEAR) - 70;
            return new Integer(day);
        } else {
            c.setTime(TODATE.arguments2Date(args));
            int year = c.get(Calendar.YEAR);
            return new Integer(year);
        }
    }
    
    
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
