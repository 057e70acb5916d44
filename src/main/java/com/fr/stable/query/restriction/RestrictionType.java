package com.fr.stable.query.restriction;

/**
 * <p>
 * Restriction表达类型
 * </p>
 *
 */
public enum RestrictionType {

    /**
     * AND, OR and NOT combine child restrictions. The others test a column against a value, a
     * value set or a subquery.
     */
    AND,            // 与条件
    OR,             // 或条件
    EQ,	            // 等于条件
    NOT,            // not条件
    NEQ,	        // 不等于条件
    GT,             // 大于条件
    GTE,            // 大于等于条件
    LT,             // 小于条件
    LTE,            // 小于等于条件
    IN,	            // 在指定集合内
    /**
     * INQ and NINQ are the subquery forms of IN and NIN, built by inQuery and notInQuery.
     */
    INQ,            // 在子查询结果内
    NIN,            // 不在指定集合内
    NINQ,           // 不在子查询结果内
    LIKE,	        // 模糊包含，类似like另外一个字符串条件
    STARTWITH,	    // 以指定字符串开头
    ENDWITH	        // 以指定字符串结尾
}
