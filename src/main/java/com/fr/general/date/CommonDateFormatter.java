/*
 * Builds a joda DateTimeFormatter for a pattern and wraps it in a CustomFormatter that keeps the
 * pattern and applies no pretreatment before parsing.
 */
package com.fr.general.date;

import com.fr.third.joda.time.format.DateTimeFormat;
import com.fr.third.joda.time.format.DateTimeFormatter;

public class CommonDateFormatter extends CustomFormatter {
    private CommonDateFormatter(DateTimeFormatter dtf, String pattern) {
        super(dtf, pattern);
    }

    public static DateTimeFormatter forPattern(String pattern) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);
        return new CommonDateFormatter(dtf, pattern);
    }
}
