/*
 * Sorts JDBC type codes from java.sql.Types into five groups: string, number, null, stream and
 * boolean. Each FR_ constant names a group and each array lists the codes in it. No code appears
 * in two arrays, and a code found in no array belongs to no group here.
 */
package com.fr.data.core.db;

import java.sql.Types;

/**
 * 数据库列类型的分类常量
 */
public class DBConstants {

    /**
     * 字符串类型
     */
    public static final int FR_STRING = 0;
    /**
     * 数字类型
     */
    public static final int FR_NUMBER = 1;
    /**
     * 空(或无法归类的)类型
     */
    public static final int FR_NULL = 2;
    /**
     * 流类型(二进制, 大对象)
     */
    public static final int FR_STREAM = 3;
    /**
     * 布尔类型
     */
    public static final int FR_BOOLEAN = 4;

    /**
     * 归为字符串的 JDBC 类型; 日期时间也以字符串形式出现在条件里
     */
    public static final int[] STRING_ARRAY = {
            Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR,
            Types.DATE, Types.TIME, Types.TIMESTAMP
    };

    /**
     * 归为数字的 JDBC 类型
     */
    public static final int[] NUMBER_ARRAY = {
            Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.FLOAT, Types.REAL,
            Types.DOUBLE, Types.NUMERIC, Types.DECIMAL
    };

    /**
     * 归为空的 JDBC 类型
     */
    public static final int[] NULL_ARRAY = {
            Types.NULL, Types.OTHER
    };

    /**
     * 归为流的 JDBC 类型
     */
    public static final int[] STREAM_ARRAY = {
            Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB, Types.CLOB, Types.NCLOB
    };

    /**
     * 归为布尔的 JDBC 类型
     */
    public static final int[] BOOLEAN_ARRAY = {
            Types.BIT, Types.BOOLEAN
    };

    /**
     * The class only holds static constants, so it is never instantiated.
     */
    private DBConstants() {
    }
}
