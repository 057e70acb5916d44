/*
 * Builds a UnionDataModel from the table datas that the superclass's createTableDataList returns
 * for a calculator. Their rows are stacked under the union of their column names.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * TableData 并操作.
 *
 */
public class UnionTableData extends MultiTDTableData {
    private static final long serialVersionUID = -8490937378420236563L;
    
    /**
     * 创建DataModel.
     * @return 数据模型
     */
    @Override
    public DataModel createDataModel(Calculator cal) {
        List list = super.createTableDataList(cal);
        List dsList = new ArrayList();
        // Null entries are skipped and add neither rows nor columns; each remaining one creates
        // its model with the same calculator.
        for (int i = 0; i < list.size(); i++) {
            TableData tableData = (TableData) list.get(i);
            if (tableData != null) {
                dsList.add(tableData.createDataModel(cal));
            }
        }
        return new UnionDataModel(dsList);
    }
    /*
	 * 判断是否相等
	 */
    public boolean equals(Object o){
    	// Requires this class and then defers to the superclass comparison.
    	return o instanceof UnionTableData
    		&& super.equals(o);
    }
}
