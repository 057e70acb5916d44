/*
 * Converts between dates, strings, numbers and calendars for formulas. String parsing first checks
 * for a millisecond count, then tries a fixed pattern list strictly. object2Date routes any value
 * into that parser, and the other helpers build, shift, subtract and print dates.
 */
package com.fr.general;

import com.fr.base.SimpleDateFormatThreadSafe;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期工具: 创建, 转换, 加减与格式化日期
 */
public class DateUtils {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    /**
     * yyyy-MM-dd, 可在各线程共用
     */
    public static final DateFormat DATEFORMAT2 = createFormat("yyyy-MM-dd");

    /**
     * yyyy-MM-dd HH:mm:ss, 可在各线程共用
     */
    public static final DateFormat DATETIMEFORMAT2 = createFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 字符串转日期时依次尝试的格式, 长的在前
     */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
            "yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd",
            "yyyyMMddHHmmss", "yyyyMMdd",
            "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日",
            "HH:mm:ss", "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    private DateUtils() {
    }

    private static DateFormat createFormat(String pattern) {
        SimpleDateFormatThreadSafe format = new SimpleDateFormatThreadSafe();
        format.applyPattern(pattern);
        return format;
    }

    /**
     * 创建日期, 超出范围的月和日顺延, 如1月32日为2月1日
     *
     * @param year  年
     * @param month 月, 从1开始
     * @param day   日
     * @return 日期(零点)
     */
    public static Date createDate(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setLenient(true);
        // clear resets every field, including the hour and milliseconds that new GregorianCalendar
        // takes from the current time, so the result is midnight.
        calendar.clear();
        // Calendar months start at 0, hence month - 1; lenient mode turns month 13 into January of
        // the next year.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /**
     * 日期加上天数
     *
     * @param date 日期
     * @param days 天数, 可为负
     * @return 新的日期
     */
    public static Date datePlusInteger(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries across the ends of months and years, so adding 1 day to the last
        // day of a month gives the first of the next.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * 两个日期相减
     *
     * @param d1   被减日期
     * @param d2   减去的日期
     * @param mode 单位: s秒, m分, h时, d天, w周, 其它为毫秒
     * @return d1 - d2, 以mode为单位, 不足一个单位的部分舍去
     */
    public static long subtractDate(Date d1, Date d2, String mode) {
        // Integer division truncates toward zero: 90 minutes with mode "h" gives 1, and minus 90
        // minutes gives -1.
        long diff = d1.getTime() - d2.getTime();
        // A null mode and any unknown letter fall through to milliseconds; case and surrounding
        // spaces are ignored.
        String unit = mode == null ? "" : mode.trim().toLowerCase();
        if ("s".equals(unit)) {
            return diff / SECOND;
        }
        if ("m".equals(unit)) {
            return diff / MINUTE;
        }
        if ("h".equals(unit)) {
            return diff / HOUR;
        }
        if ("d".equals(unit)) {
            return diff / DAY;
        }
        if ("w".equals(unit)) {
            return diff / WEEK;
        }
        return diff;
    }

    /**
     * 按格式输出日期
     *
     * @param pattern 格式
     * @param date    日期
     * @return 文本
     */
    public static String getDate2Str(String pattern, Date date) {
        // Creates a new SimpleDateFormat on each call, because that class keeps parsing state and
        // cannot be shared across threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 以yyyy-MM-dd HH:mm:ss输出日期
     *
     * @param date 日期
     * @return 文本
     */
    public static String getDate2LStr(Date date) {
        return DATETIMEFORMAT2.format(date);
    }

    /**
     * 字符串转日期, 依次尝试常见格式, 纯数字按毫秒数
     *
     * @param text       字符串
     * @param returnNull 转换失败时返回null, 否则返回当前时间; 空文本总是返回null
     * @return 日期
     */
    public static Date string2Date(String text, boolean returnNull) {
        Date date = parse(text);
        // Blank and null text stay null even when returnNull is false; only a non-blank text that
        // no pattern parses becomes the current time.
        if (date == null && !returnNull && text != null && text.trim().length() > 0) {
            return new Date();
        }
        return date;
    }

    /**
     * 对象转日期: 日期原样返回, 数字按毫秒数, 字符串按string2Date
     *
     * @param value      对象
     * @param returnNull 转换失败时返回null, 否则返回当前时间
     * @return 日期
     */
    public static Date object2Date(Object value, boolean returnNull) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        if (value instanceof Number) {
            // Numbers are read as epoch milliseconds, and longValue truncates any fraction.
            return new Date(((Number) value).longValue());
        }
        return string2Date(value == null ? null : GeneralUtils.objectToString(value), returnNull);
    }

    private static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        if (isMillis(s)) {
            return new Date(Long.parseLong(s));
        }
        for (String pattern : PARSE_PATTERNS) {
            // The last pattern reads Date.toString output, whose English day and month names need
            // Locale.US; the other patterns use the default locale.
            SimpleDateFormat format = new SimpleDateFormat(pattern, pattern.startsWith("EEE") ? java.util.Locale.US : java.util.Locale.getDefault());
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            // The index check requires the whole string to be consumed, so a pattern that parses
            // only a prefix of a date-time is not accepted.
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * 9位以上的整数(可带负号)视为毫秒数, 8位的yyyyMMdd按日期解析
     */
    private static boolean isMillis(String s) {
        int start = s.startsWith("-") ? 1 : 0;
        if (s.length() - start < 9) {
            return false;
        }
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        // A run of exactly 14 digits is left for yyyyMMddHHmmss, and any other all-digit text of 9
        // or more digits, such as 13 digits, is read as milliseconds; a value beyond the long
        // range makes Long.parseLong throw NumberFormatException.
        return s.length() - start != 14;
    }
}
