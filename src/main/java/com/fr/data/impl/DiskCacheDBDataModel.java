/*
 * Reads a database result set on demand and stores each value in a disk-backed
 * MappedByteBufferTable, so rows are fetched only as far as a request needs. hasRow is the single
 * entry point for reading: it answers from the buffered rows when it can, otherwise it iterates
 * the result set with a listener aimed at the requested row. getValueAt and getRowCount go through
 * hasRow, and all public methods are synchronized on this object because they share the buffer and
 * the result-set position.
 */
package com.fr.data.impl;

import com.fr.cache.list.MappedByteBufferTable;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.restriction.MemoryAlarmException;

import java.sql.SQLException;

/**
 * 描述：缓存数据集（采用磁盘缓存方式）
 */
public final class DiskCacheDBDataModel extends AbstractDBDataModel {
    private transient MappedByteBufferTable mappedByteBuffer_table = null;
    private DiskCacheIterateResultSetListener iListener;

    public DiskCacheDBDataModel(Connection conn, String sql) {
        super(conn, sql);
        iListener = new DiskCacheIterateResultSetListener();
    }

    @Override
    protected void initRowValueStatus() {
        try {
            // The buffer is sized by column count; if that lookup fails the error is only logged
            // and the buffer stays null.
            mappedByteBuffer_table = new MappedByteBufferTable(getColumnCount());
        } catch (TableDataException tableDataException) {
            FineLoggerFactory.getLogger().error(tableDataException.getMessage(), tableDataException);
        }
    }

    /**
     * 判断是否存在第r行的数据
     *
     * @param r int
     * @return boolean
     * @throws TableDataException 读取数据异常
     */
    public synchronized boolean hasRow(int r) throws TableDataException {

        // Row r is already buffered only when the buffer has r+1 or more rows.
        if (mappedByteBuffer_table != null && mappedByteBuffer_table.columnCount() > 0 && mappedByteBuffer_table.rowCount() > r) {
            return true;
        }
        // 判断是否已经读取到最大行数(即是否是所有数据读取完毕)
        if (isCheckRowOver()) {
            // Once the read is marked complete, rows beyond the buffer are reported as missing
            // without touching the database.
            return false;
        }
        // 没有找到,继续读取结果集
        try {
            iListener.setTarRowIndex(r);
            iterateResultSet(iListener);
        } catch (Exception e) {
            try {
                // A failed read releases the connection and marks the read complete, so later
                // calls stop trying; a MemoryAlarmException is rethrown as is, while anything else
                // is wrapped in TableDataException.
                releaseConnection();
            } catch (Exception ex) {
                FineLoggerFactory.getLogger().error("Error happens while releaseConnection");
            }
            // 出现异常时将flag置为true
            setCheckRowOverState(true);
            if (e instanceof MemoryAlarmException) {
                throw (MemoryAlarmException) e;
            }
            throw new TableDataException(e.getMessage(), e);
        }
        // cur_rowcount counts buffered rows, so reaching row r means more than r rows were read.
        return iListener.cur_rowcount > r;
    }

    public synchronized Object getValueAt(int r, int c) throws TableDataException {
        // The buffer is addressed column first.
        return hasRow(r) ? mappedByteBuffer_table.getValueAt(c, r) : null;
    }

    public synchronized int getRowCount() throws TableDataException {
        if (mappedByteBuffer_table == null || mappedByteBuffer_table.rowCount() == 0) {
            // Integer.MAX_VALUE makes the listener keep reading to the end of the result set; this
            // happens only when nothing is buffered yet, otherwise the count buffered so far is
            // returned.
            hasRow(Integer.MAX_VALUE);
        }
        return mappedByteBuffer_table.rowCount();
    }

    public synchronized void release() throws SQLException {
        if (mappedByteBuffer_table != null) {
            mappedByteBuffer_table.clear();
        }
        super.release();
    }

    /**
     * 记录结果集
     */
    private class DiskCacheIterateResultSetListener extends TarRowIndexIterateResultSetListener {

        /**
         * Rows stored in the buffer so far, resumed from the buffer's size on each iteration.
         */
        private int cur_rowcount;

        /**
         * 初始化的问题，这里可以进行cur_rowcount的初始化
         */
        @Override
        protected void init() {
            if (mappedByteBuffer_table == null) {
                initRowValueStatus();
            }
            cur_rowcount = mappedByteBuffer_table.rowCount();
        }

        /**
         * 从结果集拿值之前需要执行的操作
         *
         * @param currentRowIndex 当前行索引
         * @return 是否还可以拿值
         */
        @Override
        protected boolean beforeGetValuesByRowIndex(int currentRowIndex) {
            return true;
        }

        /**
         * 每拿一个值之后的操作
         *
         * @param result          拿到的值
         * @param currentRowIndex 当前行索引
         */
        @Override
        protected void afterGetValueByColumnRowIndex(Object result, int currentRowIndex)
                throws TableDataException {
            // Values are appended one after another, a row's columns in order, which fills the
            // column-first buffer.
            mappedByteBuffer_table.addValueAt(currentRowIndex, result);
        }

        /**
         * 如果拿值出异常之后操作
         *
         * @param currentRowIndex 当前行索引
         */
        @Override
        protected void exceptionOnGetValueByColumnRowIndex(int currentRowIndex) {
            // A value that fails to read is stored as null so the row keeps its full column count.
            mappedByteBuffer_table.addValueAt(currentRowIndex, null);
        }

        /**
         * 在该字段的每一行操作完之后的事情
         *
         * @return 是否已读到目标行
         */
        @Override
        protected boolean afterGetValuesByRowIndex() throws TableDataException {
            // Counts the finished row and reports whether the target row has now been read; with
            // target 4 this becomes true once the fifth row is stored.
            return ++cur_rowcount > getTarRowIndex();
        }

        @Override
        protected void afterIterator() {

        }
    }

}
