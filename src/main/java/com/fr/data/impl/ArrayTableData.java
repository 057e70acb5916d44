/*
 * Table data built from fixed column names and a row array held in config holders, and exposed as
 * a DataModel. createDataModel builds one inner model on first call and returns it again
 * afterwards. That model reads the holders on every call, so later changes to the holders are
 * visible through it.
 */
package com.fr.data.impl;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 二维表数据.
 *
 */
public class ArrayTableData extends AbstractParameterTableData {
    /**
     * Column names in order; getColumnName needs this collection to be a List.
     */
    private ColConf<Collection<String>> columnNames = Holders.collection(new ArrayList<String>(), String.class);
    /**
     * Row data wrapped in ArrayRowData so it can be stored as XML; null until set.
     */
    private Conf<ArrayRowData> rowData = XmlHolders.obj(null, ArrayRowData.class);
    private transient DataModel dataModel = null;

    public ArrayTableData() {
    }

    public ArrayTableData(String[] cols, Object[][] datas) {
        // Rows are wrapped in ArrayRowData before being stored in the holder.
        columnNames.set(ArrayUtils.toList(cols));
        ArrayRowData tempRowData = new ArrayRowData();
        tempRowData.setRowData(datas);
        rowData.set(tempRowData);
    }

    /**
     * Equals方法
     *
     * @param ob 比较对象
     * @return 是否相等
     */
    public boolean equals(Object ob) {
        // The double negation is a plain instanceof check; super.equals and both holders must also
        // match.
        return !(!(ob instanceof ArrayTableData)) && super.equals(ob) &&
                ComparatorUtils.equals(this.columnNames, ((ArrayTableData) ob).columnNames) &&
                ComparatorUtils.equals(this.rowData, ((ArrayTableData) ob).rowData);
    }


    public DataModel createDataModel(Calculator calculator) {
        // The calculator is ignored; the model is transient, so it is rebuilt on first use after
        // deserialization.
        if (dataModel == null) {
            dataModel = new ArrayResultSet();
        }
        return dataModel;
    }

    private class ArrayResultSet extends AbstractDataModel {

        public ArrayResultSet() {
            super();
        }

        @Override
        public int getColumnCount() {
            return columnNames.get().size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            // Cast needed because the holder is typed as Collection.
            return ((List<String>) columnNames.get()).get(columnIndex);
        }

        @Override
        public int getRowCount() {
            // Each inner array is one row, indexed [row][column]; the row count is the outer
            // length.
            return rowData.get().getRowData().length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return rowData.get().getRowData()[rowIndex][columnIndex];
        }

        @Override
        public void release() throws Exception {

        }
    }
}
