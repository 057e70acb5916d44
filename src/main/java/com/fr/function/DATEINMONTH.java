/*
 * Picks a day of the given date's month. Positive offsets count from the month's first day; zero
 * or negative offsets count back from its last day.
 */
package com.fr.function;

import com.fr.stable.script.Function;

import java.util.Date;

public class DATEINMONTH extends DateFinder {
    public DATEINMONTH() {
    }

    protected Date findDate(Date date, int offset) {
        int month = date.getMonth();
        month += offset > 0 ? 0 : 1;
        // With offset -1, day 0 of the next month resolves to the last day of the current month.
        int offsetDate = offset > 0 ? offset : offset + 1;
        return new Date(date.getYear(), month, offsetDate);
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
