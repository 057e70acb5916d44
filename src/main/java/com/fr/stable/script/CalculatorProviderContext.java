/*
 * Keeps a process-wide calculator slot and picks the converter that turns calculation results into
 * values. The converter is looked up again on each call from the module registered under
 * TopModule's class name. It falls back to ValueConverter.DEFAULT when that module is absent, is
 * not a TopModule, or returns null.
 */
package com.fr.stable.script;

import com.fr.general.ModuleContext;
import com.fr.module.TopModule;

/**
 * 全局的计算器与结果转换器.
 * 计算器在模块启动时注册; 转换器取自已启动的顶层模块, 没有时原样返回结果.
 */
public class CalculatorProviderContext {

    /**
     * Volatile so that a registration made on one thread is seen by others; a later registration
     * replaces the earlier one.
     */
    private static volatile CalculatorProvider calculatorProvider;

    private CalculatorProviderContext() {
    }

    /**
     * 注册全局计算器
     *
     * @param provider 计算器
     */
    public static void registerCalculatorProvider(CalculatorProvider provider) {
        calculatorProvider = provider;
    }

    /**
     * 把计算结果转换成值的转换器
     *
     * @return 转换器
     */
    public static ValueConverter getValueConverter() {
        Object module = ModuleContext.getModule(TopModule.class.getName());
        if (module instanceof TopModule) {
            ValueConverter converter = ((TopModule) module).valueConverter();
            if (converter != null) {
                return converter;
            }
        }
        return ValueConverter.DEFAULT;
    }
}
