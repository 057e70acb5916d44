/*
 * Rewrites a plain select in place so that it returns no rows. convert changes the held
 * PlainSelect's WHERE, and getSql prints the changed statement, so convert must run first for
 * getSql to show the rewrite.
 */
package com.fr.general.sql.converter;

import com.fr.general.jsqlparser.expression.Expression;
import com.fr.general.jsqlparser.expression.Parenthesis;
import com.fr.general.jsqlparser.expression.operators.conditional.AndExpression;
import com.fr.general.jsqlparser.statement.select.PlainSelect;

/**
 * 普通查询: 在条件上加上永不成立的 1 <> 1, 原条件保留并用括号括起
 */
public class PlainSelectNoRecordConverter extends NoRecordConverter {

    private PlainSelect plainSelect;

    PlainSelectNoRecordConverter(PlainSelect plainSelect) {
        this.plainSelect = plainSelect;
    }

    @Override
    protected String getSql() {
        return plainSelect.toString();
    }

    @Override
    public void convert() {
        Expression where = plainSelect.getWhere();
        if (where == null) {
            plainSelect.setWhere(NOT_EQUAL);
        } else {
            // The parentheses keep an OR in the old condition from binding with the new AND: "a=1
            // OR b=2" becomes "(a=1 OR b=2) AND 1 <> 1".
            plainSelect.setWhere(new AndExpression(new Parenthesis(where), NOT_EQUAL));
        }
    }
}
