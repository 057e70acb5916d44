/*
 * Formula function that shifts a date by a whole number of years; a Date argument is used as is
 * and any other first argument is converted to a date.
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

public class YEARDELTA extends AbstractFunction {
    
    @Override
    public Object run(Object[] objs) {
        if (objs.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object obj = objs[0];
        int year = Utils.objectToNumber(objs[1], false).intValue();
        Date date = null;
        if (obj instanceof Date) {
            date = (Date) obj;
        } else {
            date = DateUtils.object2Date(obj, false);
        }
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        // Calendar.add keeps the month and clamps the day, so February 29 plus one year becomes
        // February 28; negative counts move backwards.
        c.add(Calendar.YEAR, year);

        return c.getTime();
    }
    
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
