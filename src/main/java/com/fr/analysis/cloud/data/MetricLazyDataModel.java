/*
 * Streams rows from a JDBC ResultSet instead of loading them all: only column names are read up
 * front, and the iterator from getDataIterator yields one row at a time. The random-access methods
 * (row count, value lookup, hasRow) always throw TableDataException, so callers must iterate. The
 * iterator's hasNext advances the cursor and next reads the current row, so hasNext must come
 * before each next. An SQL failure during iteration releases the model, which closes the result
 * set, and logs the error.
 */
package com.fr.analysis.cloud.data;

import com.fr.data.AbstractDataModel;
import com.fr.data.ArrayListRowData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.RowData;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;

public class MetricLazyDataModel extends AbstractDataModel {

    private static final long serialVersionUID = 4575736178214004688L;
    /**
     * The result set is transient, so a deserialized copy has a null result set and
     * getDataIterator returns an empty iterator.
     */
    private transient ResultSet resultSet;
    private String[] columnNames;

    public MetricLazyDataModel(ResultSet resultSet) {
        this.resultSet = resultSet;
        initResultSetMetaData(resultSet);
    }

    private void initResultSetMetaData(ResultSet resultSet) {
        if (resultSet == null) {
            return;
        }
        try {
            columnNames = createColumnNames(resultSet.getMetaData());
        } catch (Exception e) {
            // On failure the names fall back to an empty array, so getColumnCount returns 0. An
            // exception without a cause is not logged.
            if (columnNames == null) {
                columnNames = new String[0];
            }
            if (e.getCause() != null) {
                FineLoggerFactory.getLogger().error("Caused By:" + e.getCause().getMessage(), e.getCause());
            }
        }
    }

    private String[] createColumnNames(ResultSetMetaData metaData) throws SQLException {
        int columnCount = metaData.getColumnCount();
        String[] names = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            String tempName = metaData.getColumnName(i + 1);
            // Blank names are replaced: an empty first column becomes "Column", and an empty third
            // column (index 2) becomes "Column2".
            names[i] = ComparatorUtils.equals(tempName, "") ? ("Column" + (i == 0 ? "" : String.valueOf(i))) : tempName;
        }
        return names;
    }


    @Override
    public int getColumnCount() throws TableDataException {
        if (columnNames != null) {
            return columnNames.length;
        }
        return 0;
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        // An index past the last column gives an empty string.
        if (columnNames != null && columnNames.length > columnIndex) {
            return columnNames[columnIndex];
        }
        return "";
    }

    @Override
    public int getRowCount() throws TableDataException {
        throw getUnsupportedException();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        throw getUnsupportedException();
    }

    @Override
    public boolean hasRow(int rowIndex) throws TableDataException {
        throw getUnsupportedException();
    }

    @Override
    public Object getIteratorDataByColumn(Object iteratorData, int columnIndex) {
        if (iteratorData instanceof RowData) {
            return ((RowData) iteratorData).getColumnData(columnIndex);
        }
        return null;
    }

    @Override
    public void release() throws Exception {
        try {
            super.release();
        } finally {
            // The result set is closed even when the superclass release throws.
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    @Override
    public Iterator getDataIterator() {
        if (resultSet == null) {
            return new Iterator() {
                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public Object next() {
                    return null;
                }

                @Override
                public void remove() {

                }
            };
        }
        return new Iterator() {
            @Override
            public boolean hasNext() {
                if (resultSet == null) {
                    return false;
                }
                try {
                    // The cursor advances here, not in next, so calling hasNext twice skips a row.
                    return resultSet.next();
                } catch (SQLException e) {
                    errorHandle(e);
                    return false;
                }
            }

            @Override
            public RowData next() {
                ArrayListRowData rowData = new ArrayListRowData();
                try {
                    // The column count is read again from the metadata for each row. A cell that
                    // cannot be read is added as null, so the row width stays equal to the count.
                    int columnCount = resultSet.getMetaData().getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        try {
                            rowData.addColumnData(resultSet.getObject(i + 1));
                        } catch (SQLException e) {
                            rowData.addColumnData(null);
                        }
                    }
                    return rowData;
                } catch (Exception e) {
                    // After an error the partly filled row is still returned, and by then the
                    // result set has been released.
                    errorHandle(e);
                    return rowData;
                }
            }

            @Override
            public void remove() {

            }
        };
    }

    /**
     * Shared failure path: it releases first so the cursor is closed, then logs the cause when one
     * exists, or else the exception itself.
     */
    private void errorHandle(Exception e) {
        try {
            release();
        } catch (Exception e1) {
            FineLoggerFactory.getLogger().error("Error happens while releaseConnection");
        }
        if (e.getCause() != null) {
            FineLoggerFactory.getLogger().error("Caused By:" + e.getCause().getMessage(), e.getCause());
        } else {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }

    private TableDataException getUnsupportedException() {
        return new TableDataException("The error is thrown when calling an unsupported method feature.");
    }

}
