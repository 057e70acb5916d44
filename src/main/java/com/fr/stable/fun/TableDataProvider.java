package com.fr.stable.fun;

import com.fr.stable.ParameterProvider;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.CalculatorProvider;

/**
 * 数据集SQL的处理
 */
public interface TableDataProvider extends Mutable {

    /**
     * 处理数据集的SQL
     *
     * @param parameterProviders 参数
     * @param sql                SQL
     * @param calculate          算子
     * @return 新的SQL, 为空时用原SQL
     */
    String processTableDataSQL(ParameterProvider[] parameterProviders, String sql, CalculatorProvider calculate);

    /**
     * 分析SQL之前处理参数
     *
     * @param parameterProviders 参数
     * @param calculate          算子
     */
    void processParametersBeforeAnalyzeSQL(ParameterProvider[] parameterProviders, CalculatorProvider calculate);
}
