/*
 * Adapts the SimpleDateFormat API to joda-time: a pattern string is kept alongside a joda
 * formatter built from it, format prints through joda with that pattern, and parse reads through
 * the formatter into a Date. applyPattern replaces both together, and clone rebuilds the formatter
 * from the pattern. Only these pattern-driven operations are backed; the calendar, symbols,
 * leniency and position-based parsing are not.
 */
package com.fr.general.date;

import com.fr.stable.AssistUtils;
import com.fr.third.joda.time.DateTime;
import com.fr.third.joda.time.DateTimeZone;
import com.fr.third.joda.time.LocalDateTime;
import com.fr.third.joda.time.format.DateTimeFormat;
import com.fr.third.joda.time.format.DateTimeFormatter;

import java.text.AttributedCharacterIterator;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * SimpleDateFormat backed by joda-time; only formatting and parsing by pattern are supported,
 * the other operations throw UnsupportedOperationException.
 */
public class FineDateFormat extends SimpleDateFormat {
    private static final long serialVersionUID = -7056317470350372978L;
    private String pattern;
    /**
     * Transient, so it is null after deserialization; the pattern is serialized and applyPattern
     * can rebuild it.
     */
    private transient DateTimeFormatter formatter;

    private FineDateFormat(String pattern) {
        this.pattern = pattern;
        this.formatter = DateTimeFormat.forPattern(pattern);
    }

    /**
     * Leaves pattern and formatter null, so parse needs applyPattern to have been called first.
     */
    public FineDateFormat() {
        super();
    }

    public static FineDateFormat getInstance(String pattern) {
        return new FineDateFormat(pattern);
    }

    /**
     * Overriding this overload makes the inherited format(Date) print through joda as well; the
     * field position is ignored and the date is rendered in the default zone with the stored
     * pattern.
     */
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        DateTime time = new DateTime(date);
        toAppendTo.append(time.toString(this.pattern));
        return toAppendTo;
    }

    /**
     * Parses with the joda formatter, moves the result to the default zone and converts its local
     * fields back to a Date. A text the formatter rejects raises joda's unchecked exception, not
     * ParseException.
     */
    public Date parse(String text) {
        DateTime time = DateTime.parse(text, this.formatter).withZone(DateTimeZone.getDefault());
        LocalDateTime ldt = time.toLocalDateTime();
        return ldt.toDate();
    }

    @Override
    public AttributedCharacterIterator formatToCharacterIterator(@NotNull Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date parse(@NotNull String source, @NotNull ParsePosition pos) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set2DigitYearStart(@NotNull Date startDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date get2DigitYearStart() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toPattern() {
        return this.pattern;
    }

    @Override
    public String toLocalizedPattern() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyPattern(@NotNull String pattern) {
        this.formatter = DateTimeFormat.forPattern(pattern);
        this.pattern = pattern;
    }

    @Override
    public void applyLocalizedPattern(@NotNull String pattern) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DateFormatSymbols getDateFormatSymbols() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDateFormatSymbols(@NotNull DateFormatSymbols newFormatSymbols) {
        throw new UnsupportedOperationException();
    }


    @Override
    public Object parseObject(String source, @NotNull ParsePosition pos) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void setCalendar(Calendar newCalendar) {
        throw new UnsupportedOperationException();
    }


    @Override
    public Calendar getCalendar() {
        throw new UnsupportedOperationException();
    }


    @Override
    public void setNumberFormat(NumberFormat newNumberFormat) {
        throw new UnsupportedOperationException();
    }


    @Override
    public NumberFormat getNumberFormat() {
        throw new UnsupportedOperationException();
    }


    @Override
    public void setLenient(boolean lenient) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isLenient() {
        throw new UnsupportedOperationException();
    }

    /**
     * Routes to parse(String), because the inherited version goes through the position-based
     * overload, which throws here.
     */
    @Override
    public Object parseObject(String source) throws ParseException {
        return this.parse(source);
    }


    @Override
    public boolean equals(Object object) {
        // applyPattern here never updates the inherited SimpleDateFormat pattern, so differing
        // joda patterns are caught only by the pattern check.
        return super.equals(object) && object instanceof FineDateFormat && AssistUtils.equals(pattern, ((FineDateFormat) object).pattern);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + AssistUtils.hashCode(pattern);
    }

    @Override
    public Object clone() {
        // The copy shares the formatter reference, and applyPattern gives the clone a formatter
        // built from its own pattern.
        FineDateFormat format = (FineDateFormat) super.clone();
        format.applyPattern(pattern);
        return format;
    }
}
