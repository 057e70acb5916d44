/*
 * Builds a Date from the arguments with TODATE.arguments2Date and returns its month as a number
 * from 1 to 12.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 月份函数
 */
public class MONTH extends AbstractFunction {
    /**
     * 仿FUNCTION的实现
     *
     * @param args 参数列表
     * @return 函数值
     */
    public Object run(Object args[]) {
        Date date = TODATE.arguments2Date(args);
        GregorianCalendar gday = new GregorianCalendar();
        gday.setTime(date);
        // Calendar.MONTH counts from 0 for January, so 1 is added; e.g. a March date gives 2 + 1 =
        // 3.
        return new Integer(gday.get(Calendar.MONTH) + 1);
    }

    /**
     * 函数的类别
     *
     * @return 函数的类别
     */
    public Type getType() {
        return DATETIME;
    }
}
