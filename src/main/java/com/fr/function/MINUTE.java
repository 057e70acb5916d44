/*
 * Converts the first argument to a Date with DateUtils.object2Date and returns its minute within
 * the hour, from 0 to 59, as an Integer; with no arguments it returns the name error marker.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间分钟
 */
public class MINUTE extends AbstractFunction {
    /**
     * 函数的实现
     * @param args 参数列表
     * @return 函数值
     */
    public Object run(Object args[]) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object date = args[0];
        Date datehour = DateUtils.object2Date(date, false);
        // A new GregorianCalendar uses the JVM default time zone, so the minute is read in that
        // zone.
        GregorianCalendar gday = new GregorianCalendar();
        gday.setTime(datehour);
        return new Integer(gday.get(Calendar.MINUTE));
    }

    public Function.Type getType() {
        return Function.DATETIME;
    }
}
