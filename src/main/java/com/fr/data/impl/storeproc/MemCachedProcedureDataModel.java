/*
 * Keeps a procedure's rows in memory as the caller's list of Object[], records metrics on
 * construction and serves cells from that list under the instance lock. The cached flag makes
 * release leave the rows in place; otherwise release clears the list itself. trans2TableData and
 * trans2Self move rows to and from EmbeddedTableData, and trans2Self rebuilds them as Object[].
 */
package com.fr.data.impl.storeproc;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.record.analyzer.DBMetrics;
import com.fr.record.analyzer.EnableMetrics;

import java.util.ArrayList;
import java.util.List;

@EnableMetrics
public final class MemCachedProcedureDataModel extends ProcedureDataModel {
	private static final long serialVersionUID = -34079378323171861L;

	private List rowList;
    private boolean cached = false;

    public MemCachedProcedureDataModel(List list, String[] columnNames, String dsName) {
        // Defaults to uncached, so release clears the rows.
        this(list, columnNames, dsName, false);
    }
    
    public MemCachedProcedureDataModel(List list, String[] columnNames, String dsName, boolean cached) {
        super(columnNames, dsName);
        this.initAndCalculate(list, this, columnNames, dsName, cached, 0L, 0L);
    }

    public MemCachedProcedureDataModel(List list, String[] columnNames, String dsName, boolean cached, long cursorTime, long queryTime) {
        super(columnNames, dsName);
        this.initAndCalculate(list, this, columnNames, dsName, cached, cursorTime, queryTime);
    }

    @DBMetrics
    private void initAndCalculate(List list, DataModel dataModel, String[] columnNames, String dsName, boolean cached, long cursorTime, long queryTime) {
        // The list is kept, not copied, so later changes by the caller show here, and release
        // clears the caller's own list.
        this.rowList = list;
        this.cached = cached;
        this.getMetric().setColumnCount(columnNames.length);
        this.getMetric().setCursorTime(cursorTime);
        this.getMetric().setDsName(dsName);
        this.getMetric().setQueryTime(queryTime);
        this.getMetric().setRowCount(list.size());
    }

    @Override
    public boolean hasRow(int row) throws TableDataException {
        boolean bl;
        synchronized (this) {
            // Rows 0 to size-1 exist. A negative row also passes this check, and getValueAt then
            // returns null through its catch.
            bl = this.rowList.size() > row;
        }
        return bl;
    }

    @Override
    public int getRowCount() throws TableDataException {
        int n;
        synchronized (this) {
            n = this.rowList.size();
        }
        return n;
    }

    @Override
    public Object getValueAt(int row, int col) throws TableDataException {

        synchronized (this) {
            // Any failure yields null instead of an exception, for example a col beyond the row's
            // array or a row that is not an array.
            try {
                Object   rtValue = null;
                // hasRow re-enters the same monitor, which Java allows.
                if (this.hasRow(row)) {
                    Object[] rowValue = (Object[]) this.rowList.get(row);
                    rtValue = rowValue[col];
                }
                return rtValue;
            } catch (Exception e) {
                return null;

            }
        }
    }
    
    @Override
    public void release() throws Exception {
        synchronized (this) {
            // Cached rows stay available after release.
            if (cached) {
                return;
            }
            this.rowList.clear();
        }
    }
    
    @Override
    public void trans2TableData(EmbeddedTableData tableData) {
        // Passes this model's own row list, not a copy.
        tableData.addColumnNameAndData(this.getColumnName(), this.rowList, this.getName());
    }

    @Override
    public void trans2Self(EmbeddedTableData tableData) {
        // The base class rebuilds the column names first.
        super.trans2Self(tableData);
        // Rebuilds the rows as Object[] copied from the table data, matching the rows the
        // constructors store, so getValueAt can read them.
        List newRowList = new ArrayList();
        List oldRowList = tableData.getRowData();
        this.rowList = newRowList;
        for (int row = 0; row < oldRowList.size(); row++) {
            List newCols = new ArrayList();
            List cols = (List) oldRowList.get(row);
            // A null row becomes an empty array, so the row count is preserved.
            if (cols != null) {
                for (int col = 0; col < cols.size(); col++) {
                    newCols.add(cols.get(col));
                }
            }
            newRowList.add(newCols.toArray());
        }
    }
    
}
