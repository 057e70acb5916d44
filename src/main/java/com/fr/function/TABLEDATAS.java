/*
 * Returns the names of table data sets as an FArray of strings. Type 0 lists the names from the
 * server-level datasource provider, and any other integer lists those in the TableDataSource
 * stored on the calculator. With no argument, the server names come first, followed by the
 * calculator's. More than one argument, or one that is not an integer, gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Iterator;

/**
 * 返回当前服务器的表名，或本filetabledataprovider中存放的表名
 * 
 * 在作用相似的TABLES方法上扩展，TABLES方法可以找到数据库中所有对象包括procedure
 * 
 */
@RestrictScript
public class TABLEDATAS extends AbstractFunction {

    /**
     * 执行接口方法
     *
     * @param vals 传入接口的数据
     * @return 返回计算的结果
     */
    @Override
    public Object run(Object[] vals) {
        if (vals == null || vals.length > 1) {
            return Primitive.ERROR_NAME;
        }

        FArray ret;

        // With no argument, the server list is the base array and the calculator's names are
        // appended to it.
        if (vals.length == 0) {
            ret = getTableData(0);
            FArray serverArray = getTableData(1);

            for (int i = 0; i < serverArray.length(); i++) {
                ret.add(serverArray.elementAt(i).toString());
            }
        } else {
            try {
                // The trimmed string form of the argument must be an integer; "1", 1, 2 and -1 all
                // select the calculator's list.
                int type = Integer.parseInt(vals[0].toString().trim());
                ret = getTableData(type);
            } catch (NumberFormatException e) {
                log(e.getMessage(), e);
                return Primitive.ERROR_NAME;
            }
        }

        return ret;

    }

    private FArray<String> getTableData(int type) {
        FArray<String> ret = new FArray<String>();

        if (type == 0) {
            Iterator<String> it = DatasourceManager.getProviderInstance().getTableDataNameIterator();
            while (it.hasNext()) {
                ret.add(it.next());
            }
        } else {
            // Without a calculator or a stored TableDataSource, the list stays empty instead of
            // failing.
            Calculator cal = getCalculator();
            if (cal != null) {
                TableDataSource source = (TableDataSource) cal.getAttribute(com.fr.data.TableDataSource.KEY);
                if (source != null) {
                    Iterator<String> it = source.getTableDataNameIterator();
                    while (it.hasNext()) {
                        ret.add(it.next());
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public Type getType() {
        return Function.REPORT;
    }
}
