package com.fr.general.data;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.CalculatorProvider;

/**
 * 按条件过滤数据模型行的处理者(可由插件提供)
 */
public interface DataModelFilterProcessor extends Mutable {

    /**
     * Constants of the extension point itself; every implementing processor shares them, so
     * changing either affects all of them.
     */
    String XML_TAG = "DataModelFilterProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 借助数据模型上的索引找出满足条件的行
     *
     * @param condition 条件
     * @param dataModel 数据模型
     * @param rows      待过滤的行
     * @param cp        算子
     * @return 满足条件的行, 无法借助索引时原样返回 rows
     */
    int[] getFilterRowsByIndex(Condition condition, DataModel dataModel, int[] rows, CalculatorProvider cp);
}
