/*
 * Presents several data models as one table whose rows are the filtered rows of each model,
 * stacked in array order. Each source model is wrapped so that column 0 carries its source name
 * and the original columns shift right by one. The filter Condition is evaluated against each
 * wrapped model the first time that model's rows are needed, and the surviving row indices are
 * cached per model. Row count, row lookup and value lookup all walk these cached index arrays to
 * map a combined row number onto one model and one of its rows.
 */
package com.fr.data.impl;

import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;

/**
 * 装饰多个TableData的数据模型.
 */
public class DecoratedDataModel extends AbstractDataModel {
    /**
     * Column name reported for column 0 of every wrapped model; its values are the source
     * TableData names.
     */
    public static final String NAME_OF_SOURCE_TABLEDATA = "NAME_OF_SOURCE_TABLEDATA";

    private static final long serialVersionUID = -6256269625637796209L;

    // 被装饰的各个数据模型，以及用于过滤的Condition
    private SOURCE_KNOWABLE_DATA_MODEL[] sourceDataModels;
    /**
     * One array per source model, in the same order as sourceDataModels, holding that model's row
     * indices that passed the condition; an entry stays null until first needed.
     */
    private int[][] rowIndicesSurvived;
    private Condition condition;
    private Calculator calculatorContext;

    /**
     * 构造函数.
     */
    public DecoratedDataModel(DataModel[] dataModels, String[] sourceTableDataNames, Condition condition,
                              Calculator calculatorContext) {
        // dataModels and sourceTableDataNames are paired by index, so both arrays need at least
        // dataModels.length entries.
        this.sourceDataModels = new SOURCE_KNOWABLE_DATA_MODEL[dataModels.length];
        for (int i = 0; i < this.sourceDataModels.length; i++) {
            this.sourceDataModels[i] = new SOURCE_KNOWABLE_DATA_MODEL(dataModels[i], sourceTableDataNames[i]);
        }
        this.condition = condition;
        this.calculatorContext = calculatorContext;
        this.rowIndicesSurvived = new int[sourceDataModels.length][];
    }

    // 列数取自第0个模型
    public int getColumnCount() throws TableDataException {
        // Column 0 of this count is the source-name column, so a model with 3 columns reports 4.
        return this.sourceDataModels.length > 0 ? this.sourceDataModels[0].getColumnCount() : 0;
    }

    // 列名取自第0个模型
    public String getColumnName(int col) throws TableDataException {
        return this.sourceDataModels[0].getColumnName(col);
    }

    /**
     * 确保此处绑定的DS第index个survivedRowIndices 被 计算得到
     *
     * @param index 第index个DS
     * @throws TableDataException 找不到DS模型异常
     */
    private void beSureSurvivedRowIndicesCalculatedByModelIndex(int index) throws TableDataException {
        // 每个DS各自保存满足条件的行号，所以用二级数组
        if (rowIndicesSurvived[index] == null) {
            // Evaluated at most once per model; later calls reuse the cached array even if the
            // source data changes.
            rowIndicesSurvived[index] = sourceDataModels[index].survivedRowIndices();
        }
    }

    // 判断是否有数据
    public boolean hasRow(int rowIndex) throws TableDataException {
        // Subtracts each model's surviving count until the row falls inside one. With counts [3,
        // 2], row 4 leaves n=1 in model 1 and returns true, while row 5 passes both models and
        // returns false.
        int n = rowIndex;
        int i = 0;
        for (; i < rowIndicesSurvived.length; i++) {
            beSureSurvivedRowIndicesCalculatedByModelIndex(i);
            if (rowIndicesSurvived[i].length <= n) {
                n -= rowIndicesSurvived[i].length;
            } else {
                break;
            }
        }

        return i < sourceDataModels.length;
    }

    // 获得有数据的行数
    public int getRowCount() throws TableDataException {
        int len = 0;
        // 行数为各个模型满足条件的行数之和
        for (int i = 0; i < rowIndicesSurvived.length; i++) {
            beSureSurvivedRowIndicesCalculatedByModelIndex(i);
            len += rowIndicesSurvived[i].length;
        }
        return len;
    }

    // 获取指定行列的数据
    public Object getValueAt(int row, int col) throws TableDataException {
        int n = row;
        int i = 0;
        for (; i < rowIndicesSurvived.length; i++) {
            beSureSurvivedRowIndicesCalculatedByModelIndex(i);
            if (rowIndicesSurvived[i].length <= n) {
                n -= rowIndicesSurvived[i].length;
            } else {
                break;
            }
        }
        // Same walk as hasRow. With counts [3, 2], row 4 reads model 1 at its second surviving
        // index; a row past the end gives null.
        return i < sourceDataModels.length ? sourceDataModels[i].getValueAt(rowIndicesSurvived[i][n], col) : null;
    }

    /**
     * 释放
     *
     * @throws Exception 异常
     */
    public void release() throws Exception {
        int len = ArrayUtils.getLength(sourceDataModels);
        for (int i = 0; i < len; i++) {
            sourceDataModels[i].release();
        }
    }

    /**
     * 被装饰的单个模型，第0列为来源TableData的名字
     */
    private class SOURCE_KNOWABLE_DATA_MODEL extends AbstractDataModel {
        private static final long serialVersionUID = -2972773965817839934L;

        private String sourceName;
        private DataModel original;

        public SOURCE_KNOWABLE_DATA_MODEL(DataModel original, String sourceName) {
            this.original = original;
            this.sourceName = sourceName;
        }

        // 计算满足条件的行号
        private int[] survivedRowIndices() throws TableDataException {
            // The condition sees this wrapped model, including the source-name column, so it can
            // filter by source; with no condition every row is kept through a range built from the
            // inner row count.
            return DecoratedDataModel.this.condition == null ?
                    IntList.range(getRowCount()) :
                    DecoratedDataModel.this.condition.evalTableData(this, null, 0, calculatorContext);
        }

        /**
         * 返回列数
         *
         * @return 列数
         * @throws TableDataException 获取数据异常
         */
        public int getColumnCount() throws TableDataException {
            return 1 + original.getColumnCount();
        }

        public String getColumnName(int column) throws TableDataException {
            // Column 0 is the source name; any other column c reads the original's column c-1.
            return column == 0 ? NAME_OF_SOURCE_TABLEDATA : original.getColumnName(column - 1);
        }

        public boolean hasRow(int rowIndex) throws TableDataException {
            return original.hasRow(rowIndex);
        }

        public int getRowCount() throws TableDataException {
            return original.getRowCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            // Row indices pass through unchanged; only columns are shifted, matching
            // getColumnName.
            return columnIndex == 0 ? this.sourceName : original.getValueAt(rowIndex, columnIndex - 1);
        }

        public void release() throws Exception {
            original.release();
        }
    }
}
