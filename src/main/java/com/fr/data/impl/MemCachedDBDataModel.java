package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Memory Cached DB Data Model. This Model is quick while less used. Cause rows shown on per page
 * in the client side table view are limited. When you need to process a resultset with many rows,it must be care
 * about your client's
 * memory. So I do not recommend this Model. I recommend you use {@link GroupCachedDBDataModel}
 *
 */
public class MemCachedDBDataModel extends AbstractCacheDBDataModel {

    private static final long serialVersionUID = 1L;

    /**
     * Memory Cached DB Data Model
     *
     * @param database the data source
     * @param sql      the sql
     */
    public MemCachedDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    /**
     * Returns the number of rows in the model.
     *
     * @return the number of rows in the model
     */
    public synchronized int getRowCount() throws TableDataException {
        if (row_list == null || row_list.size() == 0) {
            // A missing or empty cache makes this read the whole result set before counting.
            super.hasRow(Integer.MAX_VALUE);
        }
        return row_list.size();
    }

    /**
     * Retrieves a value at the specified row or column.
     *
     * @param row    the row index
     * @param column the column index
     * @return the Object value at row and column
     */
    public synchronized Object getValueAt(int row, int column) throws TableDataException {
        Object result = null;
        // A negative column or a row past the end yields null instead of an exception.
        if (column >= 0 && hasRow(row)) {
            result = ((Object[]) row_list.get(row))[column];

        }
        return result;
    }

    protected boolean hasRow_alreadyCachedData(int row) throws TableDataException {
        // The whole result set is kept, so row indexes into the list are absolute.
        return row_list != null && row_list.size() > row;
    }

    /**
     * 初始化内部的行值状态 代码请依据自己的需求自行重写
     */
    @Override
    protected void initRowValueStatus() {
        // Plain in-memory list. Every row read stays cached until release().
        row_list = new ArrayList<>();
    }

    /**
     * Release connection, including database, statement, rs
     */
    public synchronized void release() throws SQLException {
        if (row_list != null) {
            row_list.clear();
        }

        super.release();
    }
}
