/*
 * Wraps a joda DateTimeFormatter so that parseDateTime first passes the string through an
 * overridable pretreat step and then hands it to the wrapped formatter.
 */
package com.fr.general.date;

import com.fr.third.joda.time.DateTime;
import com.fr.third.joda.time.format.DateTimeFormatter;

import java.util.Locale;

/**
 * Fr自用的format
 * 解析前先预处理字符串，再交给内部的formatter
 */
public abstract class CustomFormatter extends DateTimeFormatter {
    private DateTimeFormatter dtf;
    private String pattern;

    protected CustomFormatter(DateTimeFormatter dtf, String pattern) {
        super(null, null);
        this.dtf = dtf;
        this.pattern = pattern;
    }

    @Override
    public DateTime parseDateTime(String dataTimeStr) {
        String dataValue = pretreat(dataTimeStr);
        return dtf.parseDateTime(dataValue);
    }

    /**
     * 预处理接口
     * @param dataStr 字符串
     * @return 预处理字符串
     */
    protected String pretreat(String dataStr){
        return dataStr;
    }

    @Override
    public DateTimeFormatter withLocale(Locale locale) {
        // Replaces the wrapped formatter on this instance and returns the same object, so every
        // holder of this formatter sees the new locale.
        dtf = dtf.withLocale(locale);
        return this;
    }

}
