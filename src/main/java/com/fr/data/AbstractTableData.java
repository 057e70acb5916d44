/*
 * Turns a subclass's row, column and value methods into a DataModel. createDataModel builds a
 * fresh instance of the runtime class, gives it the evaluated parameters and wraps it in
 * EmbDataModel. EmbDataModel forwards each call to that instance, so reads never go through the
 * object that was asked.
 */
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;

/**
 * 表格数据抽象类. 二维表格数据.
 * 
 */
public abstract class AbstractTableData extends AbstractParameterTableData {

    private static final long serialVersionUID = -3982995432441275232L;

    public AbstractTableData() {
        super();
    }

    /**
     * 获取DataModel, 重写的时候不推荐动态变换数据源风格(即内定死多少列多少行) 不推荐在数据填报报表块中使用.
     * 
     * @param calculator
     * @return
     */
    public DataModel createDataModel(Calculator calculator) {
        AbstractTableData copy_tabledata = null;

        try {
            // 不同于parameter和CondittionDataModel.
            // 为保证线程安全，多线程写值操作在此处控制,直接复制一份TableData.
            copy_tabledata = (AbstractTableData) this.getClass().newInstance();
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            // Any instantiation failure is logged and yields the shared empty data model instead
            // of an exception.
            return DataModel.EMPTY_DATAMODEL;

        }

        // 参数只计算一次, 放在实例化之后.
        copy_tabledata.parameters.set(ArrayUtils.toList(super.processParameters(calculator)));

        return new EmbDataModel(copy_tabledata);
    }

    /**
     * 取得行数. 行总数不能小于0
     * 
     * @throws TableDataException
     *             数据异常
     * @return 行数
     */
    public abstract int getRowCount() throws TableDataException;

    /**
     * 取得列数. 列总数不能小于0.
     * 
     * @throws TableDataException
     *             数据异常
     * @return 列数
     */
    public abstract int getColumnCount() throws TableDataException;

    /**
     * 某一单元格的值.
     * 
     * @param rowIndex
     *            行坐标
     * @param columnIndex
     *            列坐标
     * @return 值
     */
    public abstract Object getValueAt(int rowIndex, int columnIndex);

    /**
     * 判断有第rowIndex行.
     * 
     * @param rowIndex
     *            行坐标
     * @return true 有，否则无
     * @throws TableDataException
     *             数据异常
     */
    public boolean hasRow(int rowIndex) throws TableDataException {

        // Valid rows run from 0 to getRowCount() - 1; with 3 rows, indexes 0 to 2 return true and
        // 3 returns false.
        return rowIndex >= 0 && rowIndex < this.getRowCount();
    }

    /**
     * 某一列的列名.
     * 
     * @param columnIndex
     *            列下表从0开始
     * @return 列名
     * @throws TableDataException
     *             数据异常
     */
    public abstract String getColumnName(int columnIndex) throws TableDataException;

    /**
     * 释放.
     * 
     * @throws Exception
     *             抛出的异常
     */
    public void release() throws Exception {
        // 默认啥也不干
    }

    /**
     * 相等.
     * 
     * @param obj
     *            参数.
     * @return 是否等于.
     */
    public boolean equals(Object obj) {
        // Adds a type check to the parameter comparison in the parent.
        return super.equals(obj) && obj instanceof AbstractTableData;
    }

    /**
     * 把AbstractTableData包装成DataModel
     */
    private static class EmbDataModel extends AbstractDataModel {
        private static final long serialVersionUID = 3494229260958636048L;
        /**
         * The private copy made in createDataModel; each method of this model reads from it.
         */
        private AbstractTableData tableData;

        private EmbDataModel(AbstractTableData abstractTableData) {
            tableData = abstractTableData;
        }

        public int getColumnCount() throws TableDataException {
            return this.tableData.getColumnCount();
        }

        public String getColumnName(int columnIndex) throws TableDataException {
            return this.tableData.getColumnName(columnIndex);
        }

        public int getRowCount() throws TableDataException {
            return this.tableData.getRowCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            return this.tableData.getValueAt(rowIndex, columnIndex);
        }

        public boolean hasRow(int rowIndex) throws TableDataException {
            return this.tableData.hasRow(rowIndex);
        }

        public void release() throws Exception {
            // Releases the wrapped copy, whose default release does nothing; this override does
            // not clear the column cache of AbstractDataModel.
            this.tableData.release();
        }
    }

}
