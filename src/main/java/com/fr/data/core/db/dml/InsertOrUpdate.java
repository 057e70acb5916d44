/*
 * Holds the column names, SQL types and values that Insert and Update turn into statements. They
 * are kept as three index-aligned lists plus a name-to-value map for lookup by name, and isUpdate
 * tells the two kinds apart.
 */
package com.fr.data.core.db.dml;

import com.fr.cache.list.IntList;
import com.fr.data.core.db.dialect.Dialect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 增加或者修改操作记录类.
 * 
 */
public abstract class InsertOrUpdate extends AbstractDML {
	/**
	 * Index i in this list, in columnTypeList and in columnValueList describes one column;
	 * addColumn appends to all three together.
	 */
	private List columnNameList = new ArrayList();
	private IntList columnTypeList = new IntList();
	private List columnValueList = new ArrayList();
	private Map<String, Object> columnKVMap = new HashMap<String, Object>();

	protected InsertOrUpdate(Table table, Dialect dialect) {
		super(table, dialect);
	}

	public abstract boolean isUpdate();

	public void addColumn(String columnName, int columnType, Object columnValue) {
		// Null names are ignored so the lists stay aligned. A duplicate name is appended again to
		// the lists, and the map keeps its last value.
		if (columnName == null) {
			return;
		}

		columnNameList.add(columnName);
		columnTypeList.add(columnType);
		columnValueList.add(columnValue);
		columnKVMap.put(columnName, columnValue);
	}

	/**
	 * Number of added columns, duplicates included.
	 */
	public int getColumnCount() {
		return columnNameList.size();
	}

	public String getColumnName(int index) {
		return (String) columnNameList.get(index);
	}

	public int getColumnType(int index) {
		return columnTypeList.get(index);
	}

	public Object getColumnValue(int index) {
		return columnValueList.get(index);
	}

	public void clearAllColumn() {
		columnNameList.clear();
		columnTypeList.clear();
		columnValueList.clear();
	}

	public Object getColumnValueByName(String columnName) {
		return columnKVMap.get(columnName);
	}
}
