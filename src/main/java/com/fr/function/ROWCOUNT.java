/*
 * Returns the number of rows in a table data source named by the first argument. validateArgs
 * requires at least one argument, and generateDataModel resolves that name to a DataModel through
 * the current calculator. run then reads the row count from the model it is given.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.security.function.RestrictScript;

@RestrictScript
public class ROWCOUNT extends AbstractTableDataRelatedFunction {
	public Object run(Object[] objects, DataModel dataModel) {
        try {
            // A null model, such as the one produced for a null name, counts as 0 rows.
            return new Integer(dataModel == null ? 0 : dataModel.getRowCount());
        } catch (TableDataException e) {
            log(e.getMessage(), e);
            // A failure while counting is logged and reported as 0 rather than as an error.
            return new Integer(0);
        }
	}


	@Override
	public boolean validateArgs(Object[] objects) {
		return objects != null && objects.length >= 1;
	}


	@Override
	public DataModel generateDataModel(Object[] objects) {
		if (objects[0] == null) {
			return null;
		}
		return BaseUtils.getDataModelFromTableDataName(getCalculator(),
				GeneralUtils.objectToString(objects[0]));
	}
	
    public Type getType() {
        return REPORT;
    }
}
