package com.fr.stable.query.join;

/**
 * <p>
 * Join类型
 * </p>
 *
 */
public enum JoinType {

    /**
     * Kind of join held in Join.type. No value is chosen by default.
     */
    INNER,
    LEFT,
    RIGHT,
    OUTER
}
