package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.FunctionDef;

/**
 * 插件提供的一组公式函数
 */
public interface FunctionDefContainer extends Mutable {

    /**
     * 函数定义
     *
     * @return 函数定义
     */
    FunctionDef[] getFunctionDefs();
}
