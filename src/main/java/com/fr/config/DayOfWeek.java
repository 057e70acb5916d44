package com.fr.config;

import java.util.Calendar;

/**
 * 一周的第一天. Stored in configurations as getConf (Monday 1 ... Sunday 7).
 */
public enum DayOfWeek {

    MONDAY(1, Calendar.MONDAY),
    TUESDAY(2, Calendar.TUESDAY),
    WEDNESDAY(3, Calendar.WEDNESDAY),
    THURSDAY(4, Calendar.THURSDAY),
    FRIDAY(5, Calendar.FRIDAY),
    SATURDAY(6, Calendar.SATURDAY),
    SUNDAY(7, Calendar.SUNDAY);

    /**
     * Stored value, Monday 1 to Sunday 7; Calendar numbers Sunday 1 and Monday 2, so this value
     * never goes to Calendar directly.
     */
    private final int conf;
    private final int calendarDay;

    DayOfWeek(int conf, int calendarDay) {
        this.conf = conf;
        this.calendarDay = calendarDay;
    }

    /**
     * the value stored in configurations
     */
    public int getConf() {
        return conf;
    }

    /**
     * the day as java.util.Calendar numbers it (Calendar.SUNDAY ...)
     */
    public int getCalendarDay() {
        return calendarDay;
    }

    /**
     * the day with the given stored value; SUNDAY, the default, for an unknown one
     *
     * @param conf stored value
     * @return the day
     */
    public static DayOfWeek of(Integer conf) {
        // Null and any value outside 1 to 7 fall back to SUNDAY; conf is unboxed only after the
        // null check.
        if (conf != null) {
            for (DayOfWeek day : values()) {
                if (day.conf == conf) {
                    return day;
                }
            }
        }
        return SUNDAY;
    }
}
