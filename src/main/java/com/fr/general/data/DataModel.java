package com.fr.general.data;

import com.fr.measure.metric.DBMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据以关系表形式的表示接口
 */
public interface DataModel extends Serializable {

    /**
     * 当columnName找不到时,返回此值
     */
    public static final int COLUMN_NAME_NOT_FOUND = -1;

    /**
     * 没有数据的表
     */
    public final static DataModel EMPTY_DATAMODEL = new DataModel() {

		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = 4457423545960500801L;
		
		// This list is never filled, so the data iterator never yields an element.
		private List<RowData> data = new ArrayList<RowData>();

        // The empty model has zero columns and zero rows; every value lookup returns null.
        public int getColumnCount() {
            return 0;
        }

        public int getColumnIndex(String columnName) throws TableDataException {
            // Any column name reports COLUMN_NAME_NOT_FOUND (-1).
            return COLUMN_NAME_NOT_FOUND;
        }

        public String getColumnName(int columnIndex) {
            return null;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }

        public boolean hasRow(int rowIndex) {
            // No row index exists, including 0.
            return false;
        }

        // There is nothing to release.
        public void release() throws Exception {

        }

        public Iterator getDataIterator() {
            return data.iterator();
        }

        public Object getIteratorDataByColumn(Object rowData, int columnIndex) {
            return null;
        }

        public DBMetric getMetric() {
            // Returns the shared empty metric instead of null, so callers can use it without a
            // null check.
            return DBMetric.EMPTY_METER;
        }
    };

    /**
     * 获取数据的列数
     *
     * @return 列数
     * @throws TableDataException 异常
     */
    public int getColumnCount() throws TableDataException;

    /**
     * 返回列名对应的列序号,找不到时返回COLUMN_NAME_NOT_FOUND
     *
     * @param columnName 列名
     * @return 列序号
     * @throws TableDataException 异常
     */
    public int getColumnIndex(String columnName) throws TableDataException;

    /**
     * 返回序号为columnIndex的列的列名
     *
     * @param columnIndex 列
     * @return 列名
     * @throws TableDataException 异常
     */
    public String getColumnName(int columnIndex) throws TableDataException;

    /**
     * 是否有某行
     *
     * @param rowIndex 行
     * @return true 有
     * @throws TableDataException 异常
     */
    public boolean hasRow(int rowIndex) throws TableDataException;

    /**
     * 获取数据的行数,如果是时序,由于没有从尾巴计数,返回Integer.MAX_VALUE
     *
     * @return 行数
     * @throws TableDataException 异常
     */
    public int getRowCount() throws TableDataException;

    /**
     * 返回rowIndex行、columnIndex列的数据
     *
     * @param rowIndex    行
     * @param columnIndex 列
     * @return 数据
     * @throws TableDataException 异常
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * 释放资源
     *
     * @throws Exception 异常
     */
    public void release() throws Exception;

    /**
     * 获取数据迭代器
     *
     * @return 迭代器
     */
    public Iterator getDataIterator();

    /**
     * 获取迭代数据中对应列的数据
     *
     * @param rowData     数据
     * @param columnIndex 列
     * @return 对应列的数据
     */
    public Object getIteratorDataByColumn(Object rowData, int columnIndex);

    /**
     * 获得日志统计信息
     * @return DBMetric
     */
    public DBMetric getMetric();
}
