/*
 * Stacks a list of DataModels vertically into one table whose columns are the union of their
 * column names. initColumn builds the merged name list and, for each model, a map from merged
 * column to that model's own column. initRowCount builds cumulative row offsets. Each is computed
 * lazily once under its own lock. getValueAt finds the owning model through the offsets,
 * translates the column through that model's map, and yields Primitive.NULL wherever a model lacks
 * the column.
 */
package com.fr.data.impl;

import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.List;

/**
 * 并集数据模型
 *
 */
public class UnionDataModel extends AbstractDataModel {
	/**
	 * columnInfo[i][c] is model i's column index for merged column c, or -1 when model i has no
	 * column of that name.
	 */
	private transient int[][] columnInfo = null;
	/**
	 * rowCountInfo[i] counts the rows before model i, and its last entry is the total; models of 3
	 * and 5 rows give {0, 3, 8}.
	 */
	private transient int[] rowCountInfo = null;
	private transient List columnNameList = null;
	private List resultSetList;
	private final Object columnLock = new Object();
	private final Object rowLock = new Object();

	public UnionDataModel(List resultSetList) {
		this.resultSetList = resultSetList;
	}

	public int getColumnCount() throws TableDataException {
		initColumn();
		return columnNameList.size();
	}

	public String getColumnName(int col) throws TableDataException {
		initColumn();
		return (String) columnNameList.get(col);
	}

	public int getRowCount() throws TableDataException {
		initRowCount();
		initColumn(); // 列名至关重要.
		return rowCountInfo[rowCountInfo.length - 1];
	}

	private void initColumn() throws TableDataException {
		synchronized (columnLock) {
			if (columnNameList == null) {
				if (resultSetList == null || resultSetList.isEmpty()) {
					columnNameList = new ArrayList(0);
					columnInfo = new int[0][0];
					return;
				}
	
				int size = resultSetList.size();
				columnNameList = new ArrayList();
				int colCount;
				String colName;
				DataModel dm;
				IntList[] colInfo = new IntList[size];
				IntList map;
				for (int i = 0; i < size; i++) {
					dm = (DataModel) resultSetList.get(i);
					colCount = dm.getColumnCount();
					map = new IntList();
					for (int j = 0; j < colCount; j++) {
						colName = dm.getColumnName(j);
						// Names are matched by equals, so a shared name becomes one merged column;
						// models with (A,B) and (B,C) give merged A,B,C with maps [0,1] and [1,2].
						if (columnNameList.contains(colName)) {
							map.add(columnNameList.indexOf(colName));
						} else {
							columnNameList.add(colName);
							map.add(columnNameList.size() - 1);
						}
					}
					colInfo[i] = map;
				}
	
				// Every row is sized to the merged column count, so any merged index is valid for
				// any model.
				columnInfo = new int[size][columnNameList.size()];
				for (int j = 0; j < size; j++) {
					IntList map1 = colInfo[j];
					int[] ci = columnInfo[j];
					for (int k = 0; k < ci.length; k++) {
						ci[k] = -1;
					}
					// Walking backwards lets the earliest duplicate name in one model win; maps
					// [0,1] and [1,2] become {0,1,-1} and {-1,0,1}.
					for (int k = map1.size() - 1; k >= 0; k--) {
						int v = map1.get(k);
						ci[v] = k;
					}
				}
			}
		}
	}

	private void initRowCount() throws TableDataException {
		synchronized(rowLock) {
			if (rowCountInfo == null) {
				if (resultSetList == null || resultSetList.isEmpty()) {
					// With no models the single entry 0 makes the total row count zero.
					rowCountInfo = new int[1];
					return;
				}
	
				int size = resultSetList.size();
				rowCountInfo = new int[size + 1];
				DataModel dm;
				for (int i = 0; i < size; i++) {
					dm = (DataModel) resultSetList.get(i);
					rowCountInfo[i + 1] = dm.getRowCount() + rowCountInfo[i];
				}
			}
		}
	}

	public Object getValueAt(int row, int col) throws TableDataException {
		if (row < 0 || col < 0) {
			return Primitive.NULL;
		}

		initRowCount();
		initColumn();
		synchronized(rowLock) {
			Object value;
			// Scanning offsets from the top picks the first one not above row; with {0,3,8}, row 4
			// stops at i=1 and reads row 1 of the second model, while row 8 stops at the last
			// entry and yields NULL.
			for (int i = rowCountInfo.length - 1; i >= 0; i--) {
				if (row >= rowCountInfo[i]) {
					// 行号超出所有数据模型的总行数
					if (i == rowCountInfo.length - 1) {
						return Primitive.NULL;
					}
					int[] ci = columnInfo[i];
					// A column past the merged count yields NULL.
					if (col >= ci.length) {
						return Primitive.NULL;
					}
					int index = ci[col];
					if (index < 0) {
						return Primitive.NULL;
					}
	
					value = ((DataModel) resultSetList.get(i)).getValueAt(row - rowCountInfo[i], index);
					if (value == null) {
						return Primitive.NULL;
					}
					return value;
				}
			}
	
			return Primitive.NULL;
		}
	}

	/**
	 * Releases the models in list order; an exception from one stops the rest.
	 */
	public void release() throws Exception {
		if (resultSetList != null) {
			int size = resultSetList.size();
			for (int i = 0; i < size; i++) {
				((DataModel) resultSetList.get(i)).release();
			}
		}
	}
}
