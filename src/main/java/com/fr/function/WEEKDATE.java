/*
 * Formula function that turns a year, a 1-based month, a week number within that month and a
 * weekday into a Date, with weeks starting on the configured first day of the week.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.config.FinalPreferenceConfig;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WEEKDATE extends AbstractFunction {
    
    @Override
    public Object run(Object[] args) {
        if (args.length < 4) {
            return Primitive.ERROR_NAME;
        }

        int year = Utils.objectToNumber(args[0], false).intValue();
        int month = Utils.objectToNumber(args[1], false).intValue();
        int week = Utils.objectToNumber(args[2], false).intValue();
        int weekday = Utils.objectToNumber(args[3], false).intValue();
        return weekdate(year, month, week, weekday); //库函数一般以1开始。
    }
    
    public static Date weekdate(int year, int month, int week, int weekday) {
        // Calendar months are zero-based; the calendar starts on day 1 of that month.
        GregorianCalendar c = new GregorianCalendar(year, month - 1, 1);
        int day = FinalPreferenceConfig.getInstance().getFirstDayOfWeek().getCalendarDay();
        c.setFirstDayOfWeek(day);
        int firstday = c.get(Calendar.DAY_OF_WEEK);
        // Moves to a week start: with Sunday first and a month starting on Wednesday the shift is
        // 1 - 4 = -3, back into the previous month; with Monday first and a month starting on
        // Sunday it is +1, so week 1 begins on the 2nd.
        if (firstday != day) {
            c.add(Calendar.DATE, day - firstday);
        }
        if (weekday == -1) {//-1 表示该周的最后一天
            c.add(Calendar.DATE, (week - 1) * 7 + 6);
        } else {//*****此处没有判断 weekday是否大于7，一般函数可接受weekday=9之类的值
            c.add(Calendar.DATE, (week - 1) * 7 + weekday - 1);
        }
        return c.getTime();
    }
    
    @Override
    public Type getType() {
        return Function.DATETIME;
    }
}
