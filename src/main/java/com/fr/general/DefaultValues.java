package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 容器的默认值: 日期时间格式, 时间格式, 默认字体
 */
public class DefaultValues {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_PATTERN = "HH:mm:ss";

    public DefaultValues() {
    }

    /**
     * 日期时间格式, 每次返回新的对象, 可在各线程使用
     *
     * @return 格式 yyyy-MM-dd HH:mm:ss
     */
    public DateFormat getDateTimeFormat() {
        // SimpleDateFormat keeps parse state and is not thread-safe, so each call gets a new one
        // instead of a shared constant.
        return new SimpleDateFormat(DATE_TIME_PATTERN);
    }

    /**
     * 时间格式, 每次返回新的对象
     *
     * @return 格式 HH:mm:ss
     */
    public DateFormat getTimeFormat() {
        return new SimpleDateFormat(TIME_PATTERN);
    }

    /**
     * 当前语言环境下的默认字体
     *
     * @return 字体
     */
    public FRFont getFRFont() {
        return new FontMark().getValue();
    }
}
