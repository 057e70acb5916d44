package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.measure.metric.DBMetric;

import java.util.Iterator;

/**
 * 共享DBDataModel
 */
public class SharedDBDataModel implements DataModel {

    /**
     * Shared underlying model; this wrapper registers as one of its users and is cleared on
     * release.
     */
    private AbstractDBDataModel resultSet;

    public SharedDBDataModel(AbstractDBDataModel resultSet) {
        this.resultSet = resultSet;
    }

    /**
     * Returns the number of columns in this Table.
     *
     * @return the number of columns in the model
     */
    @Override
    public int getColumnCount() throws TableDataException {
        return resultSet.getColumnCount();
    }

    /**
     * Returns the index of the  column with the arg name in this table.
     *
     * @param columnName the name of the column
     * @return the index of the  column.
     */
    @Override
    public int getColumnIndex(String columnName) throws TableDataException {
        return resultSet.getColumnIndex(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        return resultSet.getColumnName(columnIndex);
    }

    /**
     * Returns the number of rows in this model.
     *
     * @return the number of rows
     */
    @Override
    public int getRowCount() throws TableDataException {
        return resultSet.getRowCount();
    }

    /**
     * Returns the value for the cell at <code>columnIndex</code> and
     * <code>rowIndex</code>.
     *
     * @param rowIndex    the row whose value is to be looked up
     * @param columnIndex the column whose value is to be looked up
     * @return the value Object at the specified cell
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return resultSet.getValueAt(rowIndex, columnIndex);
    }

    /**
     * 是否有第nextRow行
     *
     * @param nextRow
     * @return 有第nextRow行
     */
    @Override
    public boolean hasRow(int nextRow) throws TableDataException {
        return resultSet.hasRow(nextRow);
    }

    /**
     * 释放数据源
     */
    @Override
    public void release() throws Exception {
        // Release is idempotent: after the first call the reference is null, so a second call does
        // nothing.
        if (resultSet != null) {
            // Unregisters this user rather than releasing the shared model directly, so other
            // users keep working.
            resultSet.unRegister(this);
            resultSet = null;
        }
    }

    @Override
    public Iterator getDataIterator() {
        // After release every delegating method fails with NullPointerException, since resultSet
        // is null.
        return resultSet.getDataIterator();
    }

    @Override
    public Object getIteratorDataByColumn(Object each, int index) {
        return resultSet.getIteratorDataByColumn(each, index);
    }

    @Override
    public DBMetric getMetric() {
        return resultSet.getMetric();
    }
}
