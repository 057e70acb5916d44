/*
 * Picks a day of the given date's Monday-based week. Offset -1 gives Sunday and 0 returns the date
 * itself. Any other offset gives that weekday, with 1 for Monday.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.stable.script.Function;

import java.util.Date;
import java.util.GregorianCalendar;

public class DATEINWEEK extends DateFinder {
    public DATEINWEEK() {
    }

    protected Date findDate(Date date, int offset) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int year = calendar.get(1);
        int month = calendar.get(2);
        int days = calendar.get(5);
        // Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7. A Wednesday (4)
        // becomes 3, so offset 1 lands two days earlier.
        int dayofweek = calendar.get(7) == 1 ? 7 : calendar.get(7) - 1;
        return offset == -1 ? DateUtils.createDate(year, month + 1, days + 7 - dayofweek) : (offset == 0 ? DateUtils.createDate(year, month + 1, days) : DateUtils.createDate(year, month + 1, days + offset - dayofweek));
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
