/*
 * In-memory table model that holds rows as a list of RowData plus column names, giving row count
 * and cell lookup by index. Rows come either ready-made from the caller or, through the deprecated
 * constructor, from reading a whole ResultSet at once and then closing it. On a read failure the
 * model falls back to empty rows and columns and logs the error instead of throwing.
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
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 将结果集整体缓存在内存中，
 * 不建议用于大表，否则可能会有内存溢出的问题。
 *
 */
public class SimpleMemCachedDataModel extends AbstractDataModel {
    private static final long serialVersionUID = 4818086952811007973L;

    /**
     * The rows are transient, so they are not serialized along with the column names.
     */
    private transient List<RowData> data;
    private String[] columnNames;

    private static final String CAUSED_BY = "Caused By:";

    /**
     * Stores the given references directly, so release later clears this same list.
     */
    public SimpleMemCachedDataModel(List<RowData> mappedResults, String[] columnNames) {
        this.columnNames = columnNames;
        this.data = mappedResults;
    }

    @Deprecated
    public SimpleMemCachedDataModel(ResultSet resultSet) {
        if (resultSet != null) {
            initResultSet(resultSet);
        }
    }

    private void initResultSet( ResultSet resultSet){
        try {
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

            // Names are read before rows. If reading rows fails, the names already set are kept
            // and only the rows fall back to an empty list.
            columnNames = createColumnNames(resultSetMetaData);
            data = createRowList(resultSet, resultSetMetaData);
        } catch (Exception e) {
            if (data == null) {
                data = new ArrayList<RowData>();
            }
            if (columnNames == null) {
                columnNames = new String[0];
            }
            if (e.getCause() != null) {
                FineLoggerFactory.getLogger().error(CAUSED_BY + e.getCause().getMessage(), e.getCause());
            } else {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

        } finally {
            try {
                // The result set is closed on success and on failure, since all rows have already
                // been copied out.
                resultSet.close();
            } catch (SQLException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 获取列数
     */
    public int getColumnCount() throws TableDataException {
        if (columnNames != null) {
            return columnNames.length;
        }
        return 0;
    }

    /**
     * 获取某一列的名字
     */
    public String getColumnName(int column) throws TableDataException {
        if (columnNames != null && columnNames.length > column) {
            return columnNames[column];
        }
        return "";
    }

    /**
     * 获取行数
     */
    public int getRowCount() throws TableDataException {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    /**
     * 获取指定的某一个值的对象
     */
    public Object getValueAt(int row, int column) throws TableDataException {
        // A row past the end gives null, and the column index is passed to the row without a check
        // here.
        if (null != data && data.size() > row) {
            return data.get(row).getColumnData(column);
        }
        return null;
    }

    public void release() throws Exception {
        try {
            super.release();
        } finally {
            if (data != null) {
                // Clears the list in place, so a list handed to the first constructor is emptied
                // for its caller too.
                data.clear();
            }
        }
    }


    /**
     * 获取resultSet的所有的列名
     */
    private String[] createColumnNames(ResultSetMetaData resultSetMetaData)
            throws SQLException {
        int resultSetColumnCount = resultSetMetaData.getColumnCount();
        String[] localColumnNames = new String[resultSetColumnCount];
        for (int index = 0; index < resultSetColumnCount; index++) {
            String tempColumnName = resultSetMetaData.getColumnName(index + 1);
            // Empty names become "Column" for the first column and "Column" plus the index
            // otherwise, so index 3 gives "Column3".
            localColumnNames[index] = ComparatorUtils.equals(tempColumnName, "") ? ("Column" + (index == 0 ? "" : String.valueOf(index))) : tempColumnName;
        }
        return localColumnNames;
    }

    /**
     * 返回一个缓存结果的list
     *
     * @param resultSet 结果集
     * @param resultSetMetaData 结果集元数据
     * @return 返回创建好的缓存结果的list
     * @throws TableDataException 读取结果集出错时抛出
     * @throws SQLException 获取列数出错时抛出
     */
    private List<RowData> createRowList(ResultSet resultSet, ResultSetMetaData resultSetMetaData)
            throws TableDataException, SQLException {
        List rowList = new ArrayList<RowData>();
        int columnCount = resultSetMetaData.getColumnCount();
        try {
            while (resultSet.next()) {
                ArrayListRowData rowData = new ArrayListRowData();
                for (int j = 0; j < columnCount; j++) {
                    try {
                        rowData.addColumnData(resultSet.getObject(j + 1));
                    } catch (SQLException e) {
                        // An unreadable cell is stored as null, so each row keeps columnCount
                        // entries.
                        rowData.addColumnData(null);
                    }
                }
                rowList.add(rowData);
            }
            return rowList;
        } catch (Exception e) {
            try {
                // When called from initResultSet, data is still null at this point, so only the
                // superclass release takes effect. The wrapped exception is then rethrown and
                // handled by initResultSet.
                release();
            } catch (Exception e1) {
                FineLoggerFactory.getLogger().error("Error happens while releaseConnection");
            }
            if (e.getCause() != null) {
                FineLoggerFactory.getLogger().error(CAUSED_BY + e.getCause().getMessage(), e.getCause());
            }
            throw new TableDataException(e.getMessage(), e);
        }

    }
}
