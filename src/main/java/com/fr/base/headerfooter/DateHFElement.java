/*
 * Prints the current date in a header or footer, formatting it at the moment getText is called
 * rather than storing any text. The format defaults to a four-digit year, month and day joined by
 * hyphens.
 */
package com.fr.base.headerfooter;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期元素: 打印时以格式显示当前日期
 */
public class DateHFElement extends TextHFElement {

    private static final long serialVersionUID = -1523695037629176340L;

    /**
     * A mutable java.text.Format is kept, so clone copies it. A null value is allowed and makes
     * getText fall back to Date.toString.
     */
    private Format format = new SimpleDateFormat("yyyy-MM-dd");

    public DateHFElement() {
        super();
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * 以格式显示的当前日期
     */
    @Override
    public String getText() {
        Date now = new Date();
        if (format == null) {
            return now.toString();
        }
        try {
            // Format.format throws IllegalArgumentException when the format cannot handle a Date,
            // so that case also falls back to Date.toString.
            return format.format(now);
        } catch (IllegalArgumentException e) {
            return now.toString();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the font and the format, through ComparatorUtils.
        return obj instanceof DateHFElement
                && ComparatorUtils.equals(getFRFont(), ((DateHFElement) obj).getFRFont())
                && ComparatorUtils.equals(format, ((DateHFElement) obj).format);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DateHFElement cloned = (DateHFElement) super.clone();
        if (format != null) {
            // The format is cloned so the copy's format is a separate object from the source's.
            cloned.format = (Format) format.clone();
        }
        return cloned;
    }
}
