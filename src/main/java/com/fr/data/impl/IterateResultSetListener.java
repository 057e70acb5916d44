package com.fr.data.impl;

import com.fr.general.data.TableDataException;

/**
 * 遍历结果集时处理每行每列值的监听者, 由数据模型按需实现
 */
public abstract class IterateResultSetListener {

    /**
     * 遍历开始前调用
     */
    protected abstract void init();

    /**
     * 取一行的值之前调用
     *
     * @param totalColumnCount 列数
     * @return 是否要取这一行的值
     */
    protected abstract boolean beforeGetValuesByRowIndex(int totalColumnCount);

    /**
     * 取到一列的值后调用
     *
     * @param columnRowValue 值
     * @param columnIndex    列序号, 从0计
     * @throws TableDataException 处理出错
     */
    protected abstract void afterGetValueByColumnRowIndex(Object columnRowValue, int columnIndex) throws TableDataException;

    /**
     * 取一列的值出错时调用
     *
     * @param columnIndex 列序号, 从0计
     */
    protected abstract void exceptionOnGetValueByColumnRowIndex(int columnIndex);

    /**
     * 取完一行的值后调用
     *
     * @return 是否立即结束遍历(不释放连接)
     * @throws TableDataException 处理出错
     */
    protected abstract boolean afterGetValuesByRowIndex() throws TableDataException;

    /**
     * 取完一行的值后调用, 在 afterGetValuesByRowIndex 之前
     *
     * @return 是否已是最后需要的行, 是则跳出遍历
     */
    protected boolean checkLastAndBreak() {
        // By default iteration never stops early here. Listeners that need only some rows override
        // this.
        return false;
    }

    /**
     * 遍历结束后调用
     */
    protected abstract void afterIterator();
}
