/*
 * Counts the days between two dates on a 360-day calendar of twelve 30-day months, after adjusting
 * dates on the 31st. With two arguments, or a third whose text is "false" in any case, fixRealDate
 * applies its rule. When the third is "true", each date on the 31st moves back to the 30th. Any
 * other third value applies no adjustment. Dates that cannot be converted give ERROR_VALUE.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Date;
import java.util.GregorianCalendar;

public class DAYS360 extends AbstractFunction {
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    public DAYS360() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 2) {
            return Primitive.ERROR_NAME;
        } else {
            Object[] date = new Object[3];
            date[0] = objs[0];
            date[1] = objs[1];
            date[2] = null;
            Date date1 = DateUtils.object2Date(date[0], false);
            Date date2 = DateUtils.object2Date(date[1], false);
            if (date1 != null && date2 != null) {
                // Cloning lets the day shifts below change copies rather than the converted dates
                // themselves.
                Date realDate1 = (Date) date1.clone();
                Date realDate2 = (Date) date2.clone();
                GregorianCalendar gc1 = new GregorianCalendar();
                GregorianCalendar gc2 = new GregorianCalendar();
                gc1.setTime(realDate1);
                gc2.setTime(realDate2);
                if (objs.length == 2) {
                    this.fixRealDate(realDate1, realDate2, gc1, gc2);
                } else if (objs.length == 3) {
                    date[2] = objs[2];
                    if (date[2] != null) {
                        String fe = date[2].toString().toLowerCase();
                        if ("false".equals(fe)) {
                            this.fixRealDate(realDate1, realDate2, gc1, gc2);
                        } else if ("true".equals(fe)) {
                            if (gc1.get(5) == 31) {
                                // Subtracting one day's milliseconds turns the 31st into the 30th,
                                // and the calendar is reset so it reads the new day.
                                realDate1.setTime(realDate1.getTime() - 86400000L);
                                gc1.setTime(realDate1);
                            }

                            if (gc2.get(5) == 31) {
                                realDate2.setTime(realDate2.getTime() - 86400000L);
                                gc2.setTime(realDate2);
                            }
                        }
                    }
                }

                // Fields 1, 2 and 5 are year, month and day of month. From 30 January to 15 March
                // this gives 0*360 + 2*30 + 15 - 30 = 45.
                int result = (gc2.get(1) - gc1.get(1)) * 360 + (gc2.get(2) - gc1.get(2)) * 30 + gc2.get(5) - gc1.get(5);
                return new Integer(result);
            } else {
                return Primitive.ERROR_VALUE;
            }
        }
    }

    private void fixRealDate(Date realDate1, Date realDate2, GregorianCalendar gc1, GregorianCalendar gc2) {
        // The start day is read before it is shifted, so the end-date rule below sees the original
        // 31.
        int fd = gc1.get(5);
        if (fd == 31) {
            realDate1.setTime(realDate1.getTime() - 86400000L);
            gc1.setTime(realDate1);
        }

        if (gc2.get(5) == 31) {
            // When the start day is before the 30th, an end on the 31st moves forward to the 1st
            // of the next month. For example, 15 January to 31 March gives 3*30 + 1 - 15 = 76.
            // When the start day is the 30th or later, the end moves back to the 30th instead.
            if (fd < 30) {
                realDate2.setTime(realDate2.getTime() + 86400000L);
                gc2.setTime(realDate2);
            }

            if (fd >= 30) {
                realDate2.setTime(realDate2.getTime() - 86400000L);
                gc2.setTime(realDate2);
            }
        }

    }

    public Function.Type getType() {
        return DATETIME;
    }
}
