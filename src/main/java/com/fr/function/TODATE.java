/*
 * Turns date arguments into a java.util.Date and picks the parser by argument count. No arguments,
 * or more than three, give the current time. One argument goes to DateUtils.object2Date, two use a
 * Joda-Time pattern, and three use SimpleDateFormat with a locale. The static arguments2Date holds
 * all the logic, so run only delegates to it, and WEEK reuses it with the same argument shapes.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.exception.DateFormulaTerminationException;
import com.fr.third.joda.time.format.DateTimeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts a string to a date.
 * When js script need a Date variant, write:
 * <pre>
 *      var date = TODATE('2009-6-17 8:30:59','yyyy-MM-dd HH:mm:ss');
 * </pre>
 */
public class TODATE extends AbstractFunction {

    /**
     * Returns date by format.
     * arguments
     * arguments0:string
     * arguments1:format
     * arguments2:locale
     * @param args the date and the format
     * @return returns the date by format
     */
    public static Date arguments2Date(Object[] args) {
        if (args.length < 1) {
            return new Date();
        } else if (args.length == 1) {
            return DateUtils.object2Date(args[0], false);
        } else if (args.length == 2) {
            Object dateObj = args[0];
            Object formatObj = args[1];
            try {
                // Both pattern and date text are trimmed, and the parsed value becomes a local
                // date-time before conversion, so the Date keeps the parsed wall-clock fields in
                // the default time zone; ('2009-6-17 8:30:59','yyyy-MM-dd HH:mm:ss') gives 17 June
                // 2009 08:30:59.
                return DateTimeFormat.forPattern(GeneralUtils.objectToString(formatObj).trim()).parseDateTime(
                                GeneralUtils.objectToString(dateObj).trim()).toLocalDateTime().toDate();
            } catch (IllegalArgumentException e) {
                // A pattern or date that Joda-Time rejects is logged at debug level and rethrown
                // wrapped in DateFormulaTerminationException, so the formula stops instead of
                // getting a value.
                FineLoggerFactory.getLogger().debug("{}, the wrong date: {}, return now.", e.getMessage(), dateObj);

                throw new DateFormulaTerminationException(e);
            }
        } else if (args.length == 3) {
            Object dateObj = args[0];
            Object formatObj = args[1];
            Object localeStrObj = args[2];
            // The whole text of the third argument becomes the locale's language, for example
            // "en", which sets the language of month and day names in the pattern.
            Locale locale = new Locale(localeStrObj.toString());
            try {
                // A new SimpleDateFormat is built on each call, so no formatter state is shared
                // between calls; its default lenient parsing applies.
                SimpleDateFormat sdf = new SimpleDateFormat(GeneralUtils.objectToString(formatObj).trim(), locale);
                return sdf.parse(GeneralUtils.objectToString(dateObj).trim());
            } catch (ParseException e) {
                FineLoggerFactory.getLogger().debug("{}, the wrong date: {}, return now.", e.getMessage(), dateObj);

                throw new DateFormulaTerminationException(e);
            }
        } else {
            return new Date();
        }
    }

    public Object run(Object[] args) {
        return arguments2Date(args);
    }

    @Override
    public Type getType() {
        return DATETIME;
    }
}
