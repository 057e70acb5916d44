/*
 * Shared string and number constants for stored configuration values, mainly separators and
 * placeholder markers.
 */
package com.fr.config.constant;

public class Constant {

    /**
     * 集合类型配置项值之间的分隔符
     */
    public static final String COLLECTION_VALUE_SEPARATOR = ",,";

    /**
     * 用于转换String类型的集合
     */
    public static final String COLLECTION_ILLEGAL = ",";

    public static final int CUSTOM_UUID_LENGTH = 8;

    /**
     * 空字符串的替代值
     */
    public static final String EMPTY_VALUE = "__EMPTY__";

    public static final String NULL_VALUE = "__NULL__";

    public static final String SINGLE_QUOTATION = "\'";

    /**
     * This holds two single-quote characters, not a double-quote character.
     */
    public static final String DOUBLE_QUOTATION = "\'\'";

    public static final String BACK_SLASH = "\\";

    /**
     * In Java source these literals are two and four backslash characters respectively, and
     * REGEX_DOT is the regex for one literal dot.
     */
    public static final String TRANS_BACK_SLASH = "\\\\";

    public static final String TRANS_DOUBLE_BACK_SLASH = "\\\\\\\\";

    public static final String ORDER_KEY = "order";

    public static final String TRANS_DOT = "_A_DOT";

    public static final String REGEX_DOT = "\\.";


}
