/*
 * Returns the name of one column of a named table data source. The first argument names the source
 * and the second gives a 1-based column index. validateArgs requires both to be non-null before
 * generateDataModel resolves the source by its trimmed name.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

@RestrictScript
public class COLNAME extends AbstractTableDataRelatedFunction {
    public COLNAME() {
    }

    public Object run(Object[] objs, DataModel tableData) {
        try {
            // An index that is not an integer, such as "2.5", throws NumberFormatException, which
            // the outer catch turns into ERROR_NAME.
            int columnIndex = Integer.parseInt(objs[1].toString().trim());

            try {
                // Index 1 reads column 0, and an out-of-range index or a missing model gives NULL
                // rather than an error.
                return tableData != null && columnIndex >= 1 && columnIndex <= tableData.getColumnCount() ? tableData.getColumnName(columnIndex - 1) : Primitive.NULL;
            } catch (TableDataException e) {
                this.log(e.getMessage(), e);
                return Primitive.NULL;
            }
        } catch (NumberFormatException e) {
            this.log(e.getMessage(), e);
            return Primitive.ERROR_NAME;
        }
    }

    public boolean validateArgs(Object[] objs) {
        return objs != null && objs.length >= 2 && objs[0] != null && objs[1] != null;
    }

    public DataModel generateDataModel(Object[] objs) {
        return BaseUtils.getDataModelFromTableDataName(this.getCalculator(), objs[0].toString().trim());
    }

    public Function.Type getType() {
        return REPORT;
    }
}
