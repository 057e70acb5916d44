package com.fr.stable.fun;

import com.fr.stable.fun.mark.Selectable;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

/**
 *	供展现层提供防保护的替换
 */
public interface FunctionDefendProvider extends Selectable {
    /**
     * Mark string and API level for function protection.
     */
    public final static String MARK_STRING = "FunctionDefendProvider";

    public final static int CURRENT_LEVEL = 1;

    /**
     * 判断函数是否处在保护中
     * @param p 计算代理者，提供函数列表
     * @param function 替换的函数
     * @return 是否保护
     */
    public boolean match(CalculatorProvider p, Class function);

    /**
     * 替换的函数对象
     * @param p 计算代理者，提供函数列表
     * @param function 需要替换的函数类名
     * @return 函数的实现对象
     */
    public  Function replacer(CalculatorProvider p, Class function);
}
