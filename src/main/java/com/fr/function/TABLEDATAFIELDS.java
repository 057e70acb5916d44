/*
 * Lists the column names of a table data set named by the single argument. validateArgs requires
 * exactly one argument, and generateDataModel resolves its string form through the calculator. run
 * reads the names from the model it is given and returns NULL when that model is null.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 数据源字段函数 ,TABLEDATAFIELDS("数据源名"),返回的是FArray.
 * 
 * 
 */
@RestrictScript
public class TABLEDATAFIELDS extends AbstractTableDataRelatedFunction {
	@Override
	public Object run(Object[] vals, DataModel dm) {
		if (dm == null) {
			return Primitive.NULL;

		}
		// 收集数据集的列名
		FArray<String> columnNames = new FArray();
		// If reading fails partway, the error is logged and the names collected so far are
		// returned.
		try {
			for (int i = 0; i < dm.getColumnCount(); i++) {
				columnNames.add(dm.getColumnName(i));
			}
		} catch (TableDataException e) {
			log(e.getMessage(), e);
		}
		return columnNames;
	}

	@Override
	public boolean validateArgs(Object[] vals) {
		return vals != null && vals.length == 1;
	}

	@Override
	public DataModel generateDataModel(Object[] vals) {
		return BaseUtils.getDataModelFromTableDataName(this.getCalculator(),
				vals[0].toString()); // 数据集的名字
	}

	public Type getType() {
		return Function.REPORT;
	}
}
