/*
 * Returns the hour of day, from 0 to 23, of a date, a text date or a number, after converting it
 * with DateUtils.object2Date.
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
 *该函数用于返回时间值的小时数 ,参数支持日期、文本日期、数字
 */
public class HOUR extends AbstractFunction{
    public HOUR() {
    }

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Date date = DateUtils.object2Date(args[0], false);

        // A new GregorianCalendar uses the default time zone, so the hour is read in local time; a
        // time of 14:30 gives 14.
        GregorianCalendar gregoriancalender = new GregorianCalendar();
        gregoriancalender.setTime(date);

        return new Integer(gregoriancalender.get(Calendar.HOUR_OF_DAY));
    }


    public Type getType() {
        return DATETIME;
    }
}
