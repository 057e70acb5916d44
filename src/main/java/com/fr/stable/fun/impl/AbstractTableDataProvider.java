package com.fr.stable.fun.impl;

import com.fr.stable.ParameterProvider;
import com.fr.stable.fun.TableDataProvider;
import com.fr.stable.fun.mark.API;
import com.fr.stable.script.CalculatorProvider;

/**
 * 继承后实现扩展点
 *
 */
@API(level = 1)
public abstract class AbstractTableDataProvider extends AbstractProvider implements TableDataProvider {

    /**
     * 当前的源码API.
     *
     * @return 当前的API Level
     */
    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * Layer index is -1, as in most base classes in this package, and the pre-analysis parameter
     * hook below does nothing by default.
     */
    public int layerIndex() {
        return -1;
    }

    /**
     * 提供类全路径名作为标识
     *
     * @return 类全路径名
     */
    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    /**
     * 处理过后的SQL语句（即，替换完参数的SQL）
     *
     * @param parameterProviders parameterProviders
     * @param sql        sql statement
     * @return 返回修改过的sql语句
     */
    @Override
    public String processTableDataSQL(ParameterProvider[] parameterProviders, String sql, CalculatorProvider calculate) {
        // Returns the SQL exactly as given. parameterProviders and calculate are not consulted, so
        // the default changes nothing in the statement.
        return sql;
    }

    /**
     * 在数据集SQL解析之前调用,可以预处理参数
     *
     * @param parameterProviders 参数组
     * @param calculate          计算对象
     */
    @Override
    public void processParametersBeforeAnalyzeSQL(ParameterProvider[] parameterProviders, CalculatorProvider calculate) {

    }
}
