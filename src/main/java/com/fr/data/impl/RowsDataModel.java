package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.script.CalculatorKey;

/**
 * A view over a subset of rows of another model; row i of this view is row rows[i] of the wrapped
 * model.
 */
public class RowsDataModel extends AbstractDataModel {
    public static final CalculatorKey KEY = CalculatorKey.createKey(RowsDataModel.class.getName());

    private DataModel resultSet;

    private int[] rows;

    public RowsDataModel(DataModel resultSet, int[] rows) {
        this.resultSet = resultSet;

        // A null index array becomes an empty one, so the view has zero rows rather than failing.
        if (rows == null) {
            rows = new int[0];
        }

        this.rows = rows;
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
     * Returns the name of the column at <code>columnIndex</code>.  This is used
     * to initialize the table's column header name.  Note: this name does not
     * need to be unique; two columns in a table can have the same name.
     *
     * @param columnIndex the index of the column
     * @return the name of the column
     */
    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        return resultSet.getColumnName(columnIndex);
    }

    /**
     * Returns the number of selected rows in this model.
     *
     * @return the number of rows
     */
    @Override
    public int getRowCount() {
        return rows.length;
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
        // The index is not checked; an out-of-range rowIndex throws
        // ArrayIndexOutOfBoundsException, and values in rows must be valid for the wrapped model.
        return resultSet.getValueAt(rows[rowIndex], columnIndex);
    }

    public DataModel getDataModel() {
        return resultSet;
    }

    public int[] getRows() {
        return rows;
    }

    public boolean equals(Object obj) {
        // Both the row selection and the wrapped model must match for two views to be equal.
        return obj instanceof RowsDataModel &&
                super.equals(obj) &&
                ComparatorUtils.equals(rows, ((RowsDataModel) obj).rows) &&
                ComparatorUtils.equals(resultSet, ((RowsDataModel) obj).resultSet);
    }

    /**
     * The wrapped model belongs to its creator, so releasing this view leaves it open.
     */
    @Override
    public void release() throws Exception {
        // 不释放所引用的resultSet
    }
}
