package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * 能给出自己所依赖的名字(参数, 数据集, 格子等)的对象
 */
public interface DependenceProvider {

    /**
     * 依赖的名字
     *
     * @param calculator 算子
     * @return 依赖的名字, 没有时为空数组
     */
    String[] dependence(CalculatorProvider calculator);
}
