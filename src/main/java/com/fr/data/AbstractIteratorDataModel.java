package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.RowData;
import com.fr.general.data.TableDataException;

import java.util.Iterator;
import java.util.List;

/**
 * 迭代器数据集抽象类，方便动态取数集的实现，处理 getValueAt 方法默认实现
 */

public abstract class AbstractIteratorDataModel extends AbstractDataModel {

    // 内部数据
    private List<RowData> data;

    /**
     * 获取数据方式：使用迭代器 or 返回二维数组
     * 默认使用迭代器
     * @return boolean	true为使用迭代器，false为使用二维数组
     */
    public boolean isUseIterator() {
        // When true, getValueAt passes the raw row object to getIteratorDataByColumn. When false,
        // it reads through RowData.getColumnData.
        return true;
    };


    /**
     * 返回内部数据的迭代器，没有数据时返回空数据集的迭代器
     *
     */
    public Iterator getDataIterator() {
        // With no data set, returns the empty model's iterator instead of null.
        if (null != data) {
            return data.iterator();
        } else {
            return DataModel.EMPTY_DATAMODEL.getDataIterator();
        }
    }

    /**
     * 根据行对象获取某列的值
     *
     * @param rowData     行对象
     * @param columnIndex 列号
     * @return Object
     */
    public abstract Object getIteratorDataByColumn(Object rowData, int columnIndex);

    /**
     * 调用getIteratorDataByColumn
     *
     * @param rowIndex    行号
     * @param columnIndex 列号
     * @return Object
     * @throws TableDataException 表格操作异常
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {

        // A null list or an index past the end yields null rather than an exception.
        if (null == data || data.size() <= rowIndex) {
            return null;
        }

        // 使用迭代器
        if (this.isUseIterator()) {
            return this.getIteratorDataByColumn(data.get(rowIndex).getRowData(), columnIndex);
        }

        // 使用二维数组
        return data.get(rowIndex).getColumnData(columnIndex);
    }

    /**
     * The list is kept by reference, so release() also clears the caller's list.
     */
    public void setData(List<RowData> data) {
        this.data = data;
    }

    public void release() throws Exception {
        // Clears the inherited column-name cache before the row list.
        super.release();
        if (null != this.data) {
            this.data.clear();
        }

    }
}
