/*
 * Reports how many columns a named table data source has. generateDataModel looks the model up by
 * the first argument's text, and run then reads its column count. The result is 0 when no model is
 * found or when reading the count throws.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.general.data.DataModel;
import com.fr.security.function.RestrictScript;
import com.fr.stable.script.Function;

@RestrictScript
public class COLCOUNT extends AbstractTableDataRelatedFunction {
    public COLCOUNT() {
    }

    public Object run(Object[] objs, DataModel tableData) {
        int returnCount = 0;

        try {
            // A null model counts as zero columns rather than as an error.
            returnCount = tableData == null ? 0 : tableData.getColumnCount();
        } catch (Exception e) {
            this.log(e.getMessage(), e);
            return new Integer(0);
        }

        return new Integer(returnCount);
    }

    public boolean validateArgs(Object[] objs) {
        return objs != null && objs.length >= 1;
    }

    public DataModel generateDataModel(Object[] objs) {
        return BaseUtils.getDataModelFromTableDataName(this.getCalculator(), objs[0].toString());
    }

    public Function.Type getType() {
        return REPORT;
    }
}
