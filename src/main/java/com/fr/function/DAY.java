/*
 * Returns the day of the month of the date that TODATE.arguments2Date builds from the arguments,
 * so 15 March gives 15.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Date;
import java.util.GregorianCalendar;

public class DAY extends AbstractFunction {
    public DAY() {
    }

    public Object run(Object[] objs) {
        Date date = TODATE.arguments2Date(objs);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        return new Integer(gc.get(5));
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
