package com.fr.function;

import com.fr.config.FinalPreferenceConfig;
import com.fr.script.AbstractFunction;
import com.fr.stable.StringUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Week of the year of a date
 * WEEK(date arguments as in TODATE, optional method)
 */
public class WEEK extends AbstractFunction {


    public Object run(Object[] args) {
        // A trailing "F1" or "F7" (any case) selects the first-week rule. Any other last string
        // stays a date argument for TODATE.
        MinimalDaysInFirstWeek method = getMinimalDaysInFirstWeek(args);

        // Remove the last parameter.
        if (method != null) {
            // WEEK("F1") leaves no arguments, so the current date is used.
            args = Arrays.copyOfRange(args, 0, args.length - 1);
        }

        Date date = TODATE.arguments2Date(args);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);

        // The first day of the week comes from the preference config.
        cal.setFirstDayOfWeek(FinalPreferenceConfig.getInstance().getFirstDayOfWeek().getCalendarDay());
        // F7 is used unless a method is given
        cal.setMinimalDaysInFirstWeek(method == null ? 7 : method.getVal());

        // The result depends on both settings. For example, with F7 and Monday-first weeks, a
        // Friday 1 January falls in week 52 or 53 of the previous year.
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    private MinimalDaysInFirstWeek getMinimalDaysInFirstWeek(Object[] args) {
        // The last parameter of the function may tell how to determine the first week
        int lastIndex = args.length;
        MinimalDaysInFirstWeek method = null;
        // Empty arguments, or a non-string last argument, give no rule.
        if (lastIndex > 0) {
            Object method_obj = args[lastIndex - 1];
            if (method_obj instanceof String) {
                method = MinimalDaysInFirstWeek.match((String) method_obj);
            }
        }
        return method;
    }

    @Override
    public Type getType() {
        return DATETIME;
    }

    private enum MinimalDaysInFirstWeek {
        /**
         * The week containing the first day of the year is the first week.
         */
        F1("F1", 1),
        /**
         * Only a full week counts as the first week of the year. This is the default here.
         */
        F7("F7", 7);

        /**
         * Key is the key used in function
         */
        private String key;
        /**
         * Val is the real value that is set into calendar
         */
        private int val;

        MinimalDaysInFirstWeek(String key, int val) {
            this.key = key;
            this.val = val;
        }

        /**
         * Matching ignores case. Null or unknown keys give null.
         */
        public static MinimalDaysInFirstWeek match(String key) {
            for (MinimalDaysInFirstWeek method : MinimalDaysInFirstWeek.values()) {
                if (StringUtils.equalsIgnoreCase(method.getKey(), key)) {
                    return method;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }

        public int getVal() {
            return val;
        }
    }
}
