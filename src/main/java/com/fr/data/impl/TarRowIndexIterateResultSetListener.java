/*
 * Adds a settable target row index to IterateResultSetListener; it starts at 0 and no range is
 * enforced here.
 */
package com.fr.data.impl;

/**
 * 带目标行号的结果集监听者: 遍历到目标行即可停止
 */
public abstract class TarRowIndexIterateResultSetListener extends IterateResultSetListener {

    private int tarRowIndex;

    public int getTarRowIndex() {
        return tarRowIndex;
    }

    public void setTarRowIndex(int tarRowIndex) {
        this.tarRowIndex = tarRowIndex;
    }
}
