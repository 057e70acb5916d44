/*
 * A comparable document version built from a date-like string, such as "20170720", whose ordering
 * comes from the digits it contains. Ordering, equality and hashing all use the parsed number,
 * while toString returns the text as given. Unrecognised strings fall back to the current version,
 * so version checks on readers compare against a valid number.
 */
package com.fr.stable.xml;

import java.io.Serializable;

/**
 * 文档的XML版本。
 * 版本是形如 yyyyMMdd 的数字字符串, 写在文档的XMLVersion元素里;
 * 读取器默认使用当前版本, 读到XMLVersion元素后换成文档的版本, 以便按版本兼容旧格式。
 */
public class XMLVersion implements Comparable<XMLVersion>, Serializable {

    private static final long serialVersionUID = 3476283591625209431L;

    /**
     * 6.5.4起, 报表反射相关的格式(样式、背景等)改为当前写法
     */
    public static final XMLVersion REPORT_REFECT_FOR65_4_XML_VERSION = new XMLVersion("20090801");

    /**
     * 7.1.1起, 存储过程参数按参数列表读写
     */
    public static final XMLVersion VERSION_711_FOR_STOREPROCEDURE_PARA = new XMLVersion("20120301");

    /**
     * 内置数据集的行数据改为编码后存放的版本
     */
    public static final XMLVersion EM_CODE_XML_VERSION = new XMLVersion("20140101");

    /**
     * 当前版本, 新写的文档都是这个版本
     */
    private static final XMLVersion CURRENT = new XMLVersion("20170720");

    private final String version;
    private final long value;

    private XMLVersion(String version) {
        this.version = version;
        // The number is parsed once here, so every comparison is a plain long comparison.
        this.value = parse(version);
    }

    /**
     * Keeps only digits, so "2017-07-20" and "20170720" both parse to 20170720.
     */
    private static long parse(String version) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = version.length(); i < len; i++) {
            char c = version.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        // No digits, or more than 18 digits, gives -1, which keeps Long.parseLong within the long
        // range (at most 19 digits).
        if (sb.length() == 0 || sb.length() > 18) {
            return -1L;
        }
        return Long.parseLong(sb.toString());
    }

    /**
     * 当前版本
     *
     * @return 当前版本
     */
    public static XMLVersion getCurrentVersion() {
        return CURRENT;
    }

    /**
     * 由版本字符串得到版本, 空串或无法识别的字符串当作当前版本
     *
     * @param version 版本字符串
     * @return 版本
     */
    public static XMLVersion fromString(String version) {
        if (version == null) {
            return CURRENT;
        }
        XMLVersion xmlVersion = new XMLVersion(version.trim());
        // A string with no digits, such as "abc", parses to -1 and is replaced by CURRENT, so
        // fromString never returns a negative version.
        return xmlVersion.value < 0 ? CURRENT : xmlVersion;
    }

    public boolean isAfter(XMLVersion other) {
        // The check includes equality, so a document of exactly that version counts as after it.
        return compareTo(other) >= 0;
    }

    public boolean isBefore(XMLVersion other) {
        return compareTo(other) < 0;
    }

    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
        return isAfter(REPORT_REFECT_FOR65_4_XML_VERSION);
    }

    public boolean isBefore711_FOR_STOREPROCEDURE_PARA() {
        return isBefore(VERSION_711_FOR_STOREPROCEDURE_PARA);
    }

    public boolean isAfterEM_CODE_XML_VERSION() {
        return isAfter(EM_CODE_XML_VERSION);
    }

    @Override
    public int compareTo(XMLVersion o) {
        // Compares the numbers, not the strings, so "2009-08-01" equals "20090801" here.
        return value < o.value ? -1 : (value == o.value ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        // Two versions written differently but with the same digits are equal, which keeps equals
        // consistent with compareTo.
        return o instanceof XMLVersion && ((XMLVersion) o).value == value;
    }

    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public String toString() {
        return version;
    }
}
