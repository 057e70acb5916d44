/*
 * Returns how many days the given date's quarter has. The first quarter is measured from January
 * to April of the date's own year, so leap years are counted. The second quarter is fixed at 91
 * days and the last two at 92. No argument gives 0.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;

public class DAYSOFQUARTER extends AbstractFunction {
    private static final int FIRST_QUARTER_MONTH = 3;
    private static final int SECOND_QUARTER_MONTH = 6;
    private static final int SECOND_QUARTER_DAYS = 91;
    private static final int OTHER_QUARTER_DAYS = 92;

    public DAYSOFQUARTER() {
    }

    public Object run(Object[] objs) {
        if (objs.length == 0) {
            return Integer.valueOf(0);
        } else {
            Date date = DateUtils.object2Date(objs[0], false);
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            int month = ca.get(2);
            if (month < 3) {
                return this.processFirstQuarter(date);
            } else {
                return month < 6 ? 91 : 92;
            }
        }
    }

    private int processFirstQuarter(Date date) {
        Calendar first = Calendar.getInstance();
        first.setTime(date);
        // Both calendars keep the date's day and time of day and change only the month field, so
        // their difference spans January through March of that year.
        first.set(2, 0);
        Calendar second = Calendar.getInstance();
        second.setTime(date);
        second.set(2, 3);
        // compensate for a time zone offset change (e.g. daylight saving) between the two dates
        long offset = (long) (second.getTimeZone().getOffset(second.getTimeInMillis()) - second.getTimeZone().getOffset(first.getTimeInMillis()));
        // Adding the difference restores whole days when, for example, daylight saving starts in
        // March and the April instant is an hour short.
        second.setTimeInMillis(second.getTimeInMillis() + offset);
        return (int) DateUtils.subtractDate(second.getTime(), first.getTime(), "d");
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
