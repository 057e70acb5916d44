/*
 * Checks only the shape of a date string against three written forms, and the first form needs the
 * same separator twice; field values are not range-checked, so a month of 13 still passes.
 */
package com.fr.general;

import java.util.regex.Pattern;

/**
 * 日期字符串判断
 */
public class CommonDateUtils {

    /**
     * 年月日以-或/或.分隔, 或8位数字, 可带时:分[:秒[.毫秒]]
     */
    private static final Pattern DATE_PATTERN = Pattern.compile(
            "^\\s*\\d{4}([-/.])\\d{1,2}\\1\\d{1,2}(\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2}(\\.\\d{1,3})?)?)?\\s*$"
                    + "|^\\s*\\d{4}\\d{2}\\d{2}(\\s*\\d{2}:?\\d{2}(:?\\d{2})?)?\\s*$"
                    + "|^\\s*\\d{4}年\\d{1,2}月\\d{1,2}日?\\s*$");

    private CommonDateUtils() {
    }

    /**
     * 字符串是否日期的写法
     *
     * @param text 字符串
     * @return 是日期返回true
     */
    public static boolean isDate(String text) {
        return text != null && DATE_PATTERN.matcher(text).matches();
    }
}
