/*
 * Resolves a table name to table data through TableDataAssist, which tries the calculator's data
 * source and then the global configuration, and builds a data model from it; an unresolved name
 * gives the shared empty model.
 */
package com.fr.data.api;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

public class DataModelAssist {
	/**
	 * 按照TableDataSource-->TemplateDataSource-->TableDataConfig 的顺序取TableData并获取DataModel
	 *
	 * @param cal      计算器上下文
	 * @param tableName 表名字
	 * @return 生成DataModel
	 */
	public static DataModel executeLiveDataModel(Calculator cal, String tableName){
		TableData td = TableDataAssist.getTableData(cal, tableName);
		return td == null ? DataModel.EMPTY_DATAMODEL : td.createDataModel(cal, tableName);
	}

}
