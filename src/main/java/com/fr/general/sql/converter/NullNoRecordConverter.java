/*
 * Fallback converter: convert does nothing, and getSql returns the stored body's toString
 * unchanged.
 */
package com.fr.general.sql.converter;

import com.fr.general.jsqlparser.statement.select.SelectBody;

/**
 * 无法改写的查询体(既不是普通查询也不是集合运算), 原样保留
 */
public class NullNoRecordConverter extends NoRecordConverter {

    private SelectBody selectBody;

    NullNoRecordConverter(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    @Override
    protected String getSql() {
        return selectBody.toString();
    }

    @Override
    public void convert() {
        // 不做改写
    }
}
