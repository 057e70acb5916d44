/*
 * Returns an FArray of the table objects of a named connection, optionally limited to a schema.
 * The connection is looked up by name in the datasource provider, and its objects are fetched with
 * the "ALLTABLE" kind. No arguments or more than two give ERROR_NAME; a null name or an unknown
 * connection gives NULL.
 */
package com.fr.function;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.operator.DataOperator;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.script.AbstractFunction;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 
 * TABLES(数据连接名,模式)，返回该数据连接下所有表对象(TableProcedure)组成的数组。
 * 
 * 
 */
@RestrictScript
public class TABLES extends AbstractFunction {

    /**
     * 执行接口方法
     *
     * @param vals 传入接口的数据
     * @return 返回计算的结果
     */
    @Override
    public Object run(Object[] vals) {
        if (vals == null || vals.length > 2 || vals.length == 0) {
            return Primitive.ERROR_NAME;
        }
        if (vals[0] == null) {
            return Primitive.NULL;
        }
        String connectionName = GeneralUtils.objectToString(vals[0]);

        String schema = null;
        // A null or missing second argument leaves schema null, which is passed on as is.
        if (vals.length == 2) {
            if (vals[1] == null) {
                schema = null;
            } else {
                schema = GeneralUtils.objectToString(vals[1]);
            }
        }
        FArray ret = new FArray();
        Connection connection = DatasourceManager.getProviderInstance().getConnection(connectionName);
        if (connection == null) {
            return Primitive.NULL;
        }

        // Any exception here is logged and the array is returned as filled so far, which is empty
        // when the fetch itself fails.
        try {
            TableProcedure tps[] = DataOperator.getInstance()
                    .getTableProcedure(connection, "ALLTABLE", schema);

            for (TableProcedure tp : tps) {
                ret.add(tp);
            }

        } catch (Exception e) {
            log(e.getMessage(), e);
        }

        return ret;
    }

    @Override
    public Type getType() {
        return Function.REPORT;
    }
}
