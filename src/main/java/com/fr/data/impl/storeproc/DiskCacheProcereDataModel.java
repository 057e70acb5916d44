/*
 * Copies a procedure's rows, given as a list of Object[], into a MappedByteBufferTable column by
 * column, records metrics, then empties the source list. Every read goes through hasRow, which is
 * false when the table is missing, has no columns or has too few rows, so getValueAt returns null
 * for out-of-range rows. All reads and release are synchronized on the instance.
 */
package com.fr.data.impl.storeproc;

import com.fr.cache.list.MappedByteBufferTable;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.record.analyzer.DBMetrics;
import com.fr.record.analyzer.EnableMetrics;

import java.util.List;

@EnableMetrics
public final class DiskCacheProcereDataModel extends ProcedureDataModel {

    private transient MappedByteBufferTable mappedByteBufferTable;

    public DiskCacheProcereDataModel(List list, String[] columnNames, String dsName) {
        super(columnNames, dsName);
        // Cursor and query times default to zero.
        this.initAndCalculate(list, this, columnNames, dsName, 0L, 0L);
    }

    public DiskCacheProcereDataModel(List list, String[] columnNames, String dsName, long cursorTime, long queryTime) {
        super(columnNames, dsName);
        this.initAndCalculate(list, this, columnNames, dsName, cursorTime, queryTime);
    }

    @DBMetrics
    private void initAndCalculate(List list, DataModel dataModel, String[] columnNames, String dsName, long cursorTime, long queryTime) {
        Object[] objects;
        int row;
        int rowCount = list.size();
        this.mappedByteBufferTable = new MappedByteBufferTable(this.getColumnCount());
        // The fill is column-major: every row's value for column 0 is added before any value of
        // column 1. With 2 columns and 3 rows, the table receives 6 values in the order (r0,c0),
        // (r1,c0), (r2,c0), (r0,c1) and so on. Each list element must be an Object[] with at least
        // columnNames.length entries.
        for (int j = 0; j < columnNames.length; j++) {
            for (row = 0; row < rowCount; row++) {
                objects = (Object[])list.get(row);
                this.mappedByteBufferTable.addValueAt(j,objects[j]);
            }
        }
        this.getMetric().setColumnCount(columnNames.length);
        this.getMetric().setCursorTime(cursorTime);
        this.getMetric().setDsName(dsName);
        this.getMetric().setQueryTime(queryTime);
        this.getMetric().setRowCount(list.size());
        // Clearing empties the caller's list, so the rows then live only in the table.
        list.clear();
    }

    @Override
    public synchronized boolean hasRow(int row) throws TableDataException {
        if (this.mappedByteBufferTable == null || this.mappedByteBufferTable.columnCount() <= 0 || this.mappedByteBufferTable.rowCount() <= row) {
            return false;
        }
        return true;
    }

    @Override
    public synchronized int getRowCount() throws TableDataException {
        this.hasRow(Integer.MAX_VALUE);
        return this.mappedByteBufferTable.rowCount();
    }

    @Override
    public synchronized Object getValueAt(int row, int column) throws TableDataException {
        // The table takes the column first and the row second.
        return this.hasRow(row) ? this.mappedByteBufferTable.getValueAt(column,row) : null;
    }

    @Override
    public synchronized void release() throws Exception {
        if (this.mappedByteBufferTable != null) {
            this.mappedByteBufferTable.clear();
        }
    }
}
