/*
 * Shifts the date in the first argument by the whole number of months in the second argument and
 * returns the resulting Date. With fewer than two arguments it returns the name error marker.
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

/**
 * 月期函数
 */
public class MONTHDELTA extends AbstractFunction {
    /**
     * 仿FUNCTION的实现
     *
     * @param args 参数列表
     * @return 函数值
     */
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object date = args[0];
        // intValue truncates the converted number, so a count of 1.9 moves one month.
        int months = Utils.objectToNumber(args[1], false).intValue();
        Date dt;
        // A Date argument is used as is; any other value goes through DateUtils.object2Date.
        if (date instanceof Date) {
            dt = (Date) date;
        } else {
            dt = DateUtils.object2Date(date, false);
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(dt);
        // Calendar.add clamps the day to the target month's length, so adding 1 month to January
        // 31 gives the last day of February.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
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
