/*
 * Picks a day of the given date's year. Positive offsets count from 1 January; negative ones count
 * back from the year's end, where -1 gives day 0 of the next January, that is 31 December.
 */
package com.fr.function;

import com.fr.stable.script.Function;

import java.util.Date;

public class DATEINYEAR extends DateFinder {
    public DATEINYEAR() {
    }

    protected Date findDate(Date date, int offset) {
        int year = date.getYear();
        return offset < 0 ? new Date(year + 1, 0, offset + 1) : new Date(year, 0, offset);
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
