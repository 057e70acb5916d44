/*
 * Picks a day of the given date's quarter. Positive offsets count from the quarter's first day;
 * other offsets count back from its last day.
 */
package com.fr.function;

import com.fr.stable.script.Function;

import java.util.Date;

public class DATEINQUARTER extends DateFinder {
    public DATEINQUARTER() {
    }

    protected Date findDate(Date date, int offset) {
        // Rounds the month down to the quarter's first month, so May (4) becomes April (3). Day
        // offset+1 of the next quarter's first month rolls back into this quarter.
        int month = date.getMonth() / 3 * 3;
        month += offset > 0 ? 0 : 3;
        int offsetDate = offset > 0 ? offset : offset + 1;
        return new Date(date.getYear(), month, offsetDate);
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
