/*
 * Resolves formula variable names against one row of a DataModel: "$$$" returns the value supplied
 * by the caller, and a column name or AtomColumnIndex returns that column's value in the current
 * row. rowIndex and currentValue have setters so one instance can be reused while the caller moves
 * from row to row.
 */
package com.fr.data;

import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.parser.AtomColumnIndex;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * 只针对数据集中某一行取值的NameSpace, 列名按当前行解析
 */
public class SingleRowNameSpace extends AbstractNameSpace {
	private DataModel resultSet;
	private int rowIndex;
	private Object currentValue;

	public SingleRowNameSpace(DataModel resultSet, int rowIndex, Object currentValue) {
		this.resultSet = resultSet;
		this.rowIndex = rowIndex;
		this.currentValue = currentValue;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	public Object getVariable(Object name, CalculatorProvider calculator) {
		if ("$$$".equals(name)) {
			return currentValue;
		}

		if (name instanceof ColumnRowRange) {
			name = ((ColumnRowRange) name).toString();
			// A range such as A1:B2 spans several cells and yields null; a single reference is
			// then looked up by its text as a column name.
			if (((String) name).indexOf(":") > -1) {
				return null;
			}
		}

        // A missing model or negative rowIndex yields null.
        if((name instanceof String || name instanceof AtomColumnIndex) && resultSet != null && rowIndex >= 0) {
			int columnIndex = getColumnIndex(name);
			return DataCoreUtils.getTableDataValue(resultSet, rowIndex, columnIndex);
		}
		return null;
	}

	private int getColumnIndex(Object name) {
		if (name instanceof AtomColumnIndex) {
			// AtomColumnIndex is 1-based, so index 1 maps to column 0.
			return ((AtomColumnIndex) name).getIndex() - 1;
		}

		String columnName = (String) name;
		try {
			int columnIndex = resultSet.getColumnIndex(columnName);

			// Integer.MIN_VALUE is the not-found result; a name like "$price" missing as is is
			// retried as "price".
			if (columnIndex == Integer.MIN_VALUE && columnName.startsWith("$")) {
				columnIndex = resultSet.getColumnIndex(columnName.substring(1));
			}

			return columnIndex;
		} catch (TableDataException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}

		// After a logged lookup error the same not-found value is returned and passed on to
		// DataCoreUtils.
		return Integer.MIN_VALUE;
	}
}
