package com.fr.data.impl;

import com.fr.cache.list.FRCacheList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataException;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.sql.SQLException;

/**
 * This is a DB Data Model for percentage status between Cache and Group. How does it mean? For example more than 3
 * record belong to A which the column data is 'A',the same is to more than 2 record like B. Because the group
 * property, the Model will cache the same count of rows of data as key_column col is the same. But obviously if there
 * are too many same key_column data,the memory would be run out.<br> Notice: The result resultset is required
 * ordered by key_column col which you set.
 *
 */
public final class GroupCachedDBDataModel extends AbstractCacheDBDataModel {
    private static final long serialVersionUID = 1L;

    /**
     * Absolute index of the row held at row_list.get(0). Rows before it have been dropped from the
     * cache, so absolute indexes must subtract it.
     */
    private transient int current_group_start_index = 0;
    /**
     * Absolute index where the group of the last seen key value starts. It only moves forward
     * until the state is reset.
     */
    private transient int next_group_start_index = 0;
    private int key_column_index = -2;
    private String key_column_name;
    private transient Object last_key_value;
    private static final int UNINITIALIZED_KEY_COLUMN_INDEX = -2;
    private static final int NOT_FOUND_KEY_COLUMN_INDEX = -1;

    /**
     * the group cached DB Data Model
     *
     * @param database     the data source
     * @param sql          the sql
     * @param key_col_name the key_column col name
     */
    public GroupCachedDBDataModel(Connection database, String sql, String key_col_name) {
        super(database, sql);
        this.key_column_name = key_col_name;
    }

    /**
     * Returns the number of rows in the model.
     *
     * @return the number of rows in the model
     */
    @Override
    public int getRowCount() throws TableDataException {
        int shortcutGetRowCount = super.shortcutGetRowCount();
        if (shortcutGetRowCount < 0) {
            hasRow(Integer.MAX_VALUE);
            // hasRow(Integer.MAX_VALUE) has read to the end. Only the trailing rows are still
            // cached, so the total is the window start plus the cached rows.
            return current_group_start_index + row_list.size();
        } else {
            return shortcutGetRowCount;
        }
    }

    /**
     * Returns the value at the specified row or column.
     *
     * @param row    the row index
     * @param column the column index
     * @return the value at the specified row or column
     */
    @Override
    public Object getValueAt(int row, int column) throws TableDataException {
        Object value = null;
        if (hasRow(row)) {
            // Converts the absolute row index into a position inside the cached window.
            value = ((Object[]) row_list.get(row - current_group_start_index))[column];
        }
        // Primitive.NULL cells are returned as an empty string. A row that does not exist returns
        // null.
        return (value == Primitive.NULL) ? StringUtils.EMPTY : value;
    }

    protected boolean hasRow_validateRowIndex(int row) {
        return row >= 0;
    }

    protected boolean hasRow_alreadyCachedData(int row) throws TableDataException {
        // A row before the window is no longer cached. The only way back is to release the
        // connection, reset all state and read again from the first row.
        if (row < current_group_start_index) {
            try {
                this.releaseConnection();
            } catch (Exception e) {
                throw new TableDataException(e.getMessage(), e);
            }
            row_list.clear();
            // A new object that no key read from the result set is expected to equal, so the first
            // key value read counts as a group change.
            last_key_value = new TableDataException("Error, notice please!");
            current_group_start_index = 0;
            next_group_start_index = 0;
            return hasRow(row);
        }

        return row >= current_group_start_index && row_list != null
                && row_list.size() + current_group_start_index > row;
    }

    protected void hasRow_g(int col, Object value) throws TableDataException {
        // The key column is looked up once, on first use. If the name is blank or matches no
        // column, the index stays -1, no column ever matches, and no rows are dropped.
        if (key_column_index == UNINITIALIZED_KEY_COLUMN_INDEX) {
            key_column_index = NOT_FOUND_KEY_COLUMN_INDEX;
            if (StringUtils.isNotBlank(key_column_name)) {
                for (int c = 0; c < getColumnCount(); c++) {
                    if (getColumnName(c) != null && key_column_name.equalsIgnoreCase(getColumnName(c))) {
                        // There is no break, so if several columns match the name ignoring case,
                        // the last one wins.
                        key_column_index = c;
                    }
                }
            }
        }

        if (col == key_column_index) {
            // A new group started earlier. Everything except the newest cached row is discarded
            // and the window moves to that group's start. This depends on the result set being
            // ordered by the key column.
            if (current_group_start_index < next_group_start_index) {
                Object remain_obj = row_list.get(row_list.size() - 1);
                row_list.clear();
                row_list.add(remain_obj);
                current_group_start_index = next_group_start_index;
            }
            // Only a change of key value advances next_group_start_index, by the number of rows
            // cached at that moment.
            if (!ComparatorUtils.equals(value, last_key_value)) {
                next_group_start_index += row_list.size();
                last_key_value = value;
            }
        }
    }

    /**
     * 初始化内部的行值状态
     * 代码请依据自己的需求自行重写，一般来说,下面三步不可省
     * 1.清空原来的row_list，并重新实例化
     * 2.重置last_key_value
     * 3.current_group_start_index = next_group_start_index = 0，若不是参照抽象类去初始化状态，才不需要去管这个
     */
    @Override
    protected void initRowValueStatus() {
        row_list = new FRCacheList(5000, "GCA");
        last_key_value = new TableDataException("Error, notice please!");
        current_group_start_index = 0;
        next_group_start_index = 0;
    }

    /**
     * Release connection, including database, statement, rs
     *
     * @throws SQLException
     */
    @Override
    public void release() throws SQLException {
        // row_list can still be null if rows were never initialised.
        if (row_list != null) {
            row_list.clear();
        }
        super.release();
    }
}
