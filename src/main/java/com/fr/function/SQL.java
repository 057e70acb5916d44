/*
 * Runs a query on a named connection and returns one cell or one column of the result. run
 * converts the arguments, builds a cached result set, reads from it and releases it in a finally
 * block. It then records the elapsed time against the cell being computed. Fewer than three
 * arguments give ERROR_NAME.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.FArray;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.security.function.RestrictScript;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.SQLException;

/**
 * SQL函数：SQL(数据连接名, sql语句, 列序号[, 行序号[, 最大行数]])
 * SQL("NAME","SELECT [编号] FROM [服务项] WHERE [编号] > 1 GROUP BY [编号]", 1)
 */
@RestrictScript
public class SQL extends AbstractFunction {

    /**
     * Index of the optional fifth argument, the maximum row count.
     */
    private static final int FIVE_ARG = 4;


    @Override
    public Object run(Object[] vals) {
        if (vals.length < 3) {
            return Primitive.ERROR_NAME;
        }

        long beginTime = System.nanoTime();

        String connectionName = Utils.objectToString(vals[0]);
        String sql = Utils.objectToString(vals[1]);
        // Column and row arguments are 1-based, so SQL("conn", sql, 2, 3) reads row index 2 of
        // column index 1.
        int colorStart = Utils.objectToNumber(vals[2], false).intValue() - 1;//参数从1开始
        // Stays -1 when no row is given, which makes the code read the whole column.
        int rowIndex = -1;
        if (vals.length > 3) {
            rowIndex = Utils.objectToNumber(vals[3], false).intValue() - 1;
        }
        // Stays -1 when no fifth argument is given and is passed on as is.
        int maxRow = -1;
        if (vals.length > FIVE_ARG) {
            maxRow = Utils.objectToNumber(vals[FIVE_ARG], false).intValue();
        }
        AbstractDBDataModel dataModel = DBTableData.createCacheableDBResultSet(new NameDatabaseConnection(connectionName), sql, maxRow);
        Object result;
        try {
            if (rowIndex >= 0) {
                result = dataModel.getValueAt(rowIndex, colorStart);
            } else {
                Object[] colData = new Object[dataModel.getRowCount()];
                for (int i = 0; i < colData.length; i++) {
                    colData[i] = dataModel.getValueAt(i, colorStart);
                }
                // A one-row column returns the bare value, an empty one returns NULL, and a longer
                // one returns an FArray.
                if (colData.length == 1) {
                    result = colData[0];
                } else if (colData.length == 0) {
                    result = Primitive.NULL;
                } else {
                    result = new FArray(colData);
                }
            }
        } catch (TableDataException e) {
            // A TableDataException is logged and becomes NULL; other exceptions still pass through
            // release before propagating.
            log(e.getMessage(), e);
            result = Primitive.NULL;
        } finally {
            release(dataModel);
        }
        // Timing is recorded only when run gets this far, which includes the case of a logged
        // TableDataException.
        long endTime = System.nanoTime();
        Calculator calculator = getCalculator();
        ColumnRow columnRow = calculator.getLocator().getOriginal();
        PerformanceManager.getRecorder().recordSQLFun(String.valueOf(columnRow),(endTime - beginTime));
        return result;
    }

    /**
     * Destroys the data model and logs any SQLException instead of throwing it, so a failing
     * cleanup does not replace the query result.
     */
    private void release(AbstractDBDataModel dataModel) {
        try {
            dataModel.tryDestroy();
        } catch (SQLException e) {
            log(e.getMessage(), e);

        }
    }

    @Override
    public Type getType() {
        return Function.REPORT;
    }
}
