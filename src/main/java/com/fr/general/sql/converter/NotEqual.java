/*
 * Holds one 1 <> 1 expression, built once when the class loads. getInstance hands back that same
 * object every time, so every statement it is attached to shares the one node.
 */
package com.fr.general.sql.converter;

import com.fr.general.jsqlparser.expression.Expression;
import com.fr.general.jsqlparser.expression.LongValue;
import com.fr.general.jsqlparser.expression.operators.relational.NotEqualsTo;

/**
 * 永不成立的条件 1 <> 1, 加到查询条件上使查询不返回记录
 */
public final class NotEqual {

    private static final Expression INSTANCE = create();

    private NotEqual() {
    }

    public static Expression getInstance() {
        return INSTANCE;
    }

    private static Expression create() {
        NotEqualsTo notEqualsTo = new NotEqualsTo();
        notEqualsTo.setLeftExpression(new LongValue(1));
        notEqualsTo.setRightExpression(new LongValue(1));
        return notEqualsTo;
    }
}
