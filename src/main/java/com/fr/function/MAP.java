/*
 * Looks a key up in a named table data source and returns the mapped value, or the key itself when
 * no value is found. The arguments are the key, the table name, an optional key column and an
 * optional value column; each column is given as a name or a 1-based Integer. The table's data
 * model is fetched only to turn column names into indices. Unless a shared live data model already
 * exists, it is released before the lookup through TableDataDictionary.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.Utils;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.general.data.DataModel;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class MAP extends AbstractFunction
{
    public MAP()
    {
    }

    public Object run(Object args[])
    {
        if(args.length < 2)
            return Primitive.ERROR_NAME;
        Object object = null;
        int keyColumnIndex = 0;
        // Both indices default to 0, so when neither column is given the first column serves as
        // both key and value.
        int valueColumnIndex = 0;

        Object key = args[0];
        String tableName = Utils.objectToString(args[1]);
        // Whether to release is decided before the model is fetched, from whether a shared live
        // data model exists for this calculator. When one exists, the model is left open.
        boolean shouldReleaseDataModel = !SynchronizedLiveDataModelUtils.liveDataModel4ShareExists(getCalculator());
        DataModel tableData = BaseUtils.getDataModelFromTableDataName(getCalculator(), tableName);
        // A missing table falls back to an empty model, so the column lookups below still have a
        // model to read.
        if(tableData == null)
            tableData = DataModel.EMPTY_DATAMODEL;
        try {
            if(args.length > 2){
                keyColumnIndex = updateKeyIndex(args[2], tableData, keyColumnIndex);
            }
            if(args.length > 3){
               valueColumnIndex =  updateValueIndex(args, tableData, valueColumnIndex);
            }

        } finally {
            // Runs even when a column-name lookup throws. A failure while releasing is only
            // logged.
            if(shouldReleaseDataModel && tableData != null) {
                try {
                    tableData.release();
                } catch(Exception e) {
                    log(e.getMessage(), e);
                }
            }
        }

        // The dictionary is built from the table name, not from the model fetched above.
        TableDataDictionary map = new TableDataDictionary(new NameTableData(tableName), keyColumnIndex, valueColumnIndex);
        object = map.get(key, getCalculator());
        return object != null ? object : key;
    }

    /**
     * Reads args[3]. A String is a column name resolved through DataCoreUtils.getColumnIndics; an
     * Integer is shifted from 1-based to 0-based, so 2 becomes 1. Any other type keeps the default
     * passed in.
     */
    private int updateValueIndex(Object args[], DataModel tableData, int valueColumnIndex) {
        if(args[3] instanceof String){
            valueColumnIndex
                                = DataCoreUtils.getColumnIndics(tableData, new String[] {
                                    args[3].toString()
                                })[0];
        }else if(args[3] instanceof Integer){
            valueColumnIndex
                    = Utils.objectToNumber(args[3] , false).intValue() - 1;
        }
        return valueColumnIndex;
    }

    /**
     * Applies the same rules as updateValueIndex to the key-column argument.
     */
    private int updateKeyIndex(Object indexObj, DataModel tableData, int keyColumnIndex) {
        if(indexObj instanceof String){
            keyColumnIndex
                    = DataCoreUtils.getColumnIndics(tableData, new String[] {
                                            indexObj.toString()
                                        })[0];
        }else if(indexObj instanceof Integer){
            keyColumnIndex
                    = Utils.objectToNumber(indexObj , false).intValue() - 1; 
        }
        return keyColumnIndex;
    }

    public Type getType()
    {
        return Type.REPORT;
    }
}
