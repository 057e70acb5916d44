/*
 * Base for formula functions that need a calculator. The calculator hands itself in through
 * setCalculator, and subclasses read it back with getCalculator to evaluate their arguments. The
 * class also supplies default type and names, and sends errors to the shared logger.
 */
package com.fr.script;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

/**
 * 带计算器的函数基类: 计算时由计算器设置自己, 子类通过getCalculator计算参数
 */
public abstract class CalculatorEmbeddedFunction implements Function {

    /**
     * Transient, so after deserialization it is null and getCalculator builds a fresh calculator.
     */
    private transient CalculatorProvider calculator;

    @Override
    public void setCalculator(CalculatorProvider calculator) {
        this.calculator = calculator;
    }

    /**
     * 计算本函数的计算器, 没有设置时新建一个
     *
     * @return 计算器
     */
    public Calculator getCalculator() {
        // Null, or a provider that is not a Calculator, is replaced by a new calculator. That
        // calculator is then kept, so later calls reuse it.
        if (!(calculator instanceof Calculator)) {
            calculator = Calculator.createCalculator();
        }
        return (Calculator) calculator;
    }

    /**
     * 默认属于"其它"类函数
     */
    @Override
    public Type getType() {
        return OTHER;
    }

    @Override
    public String getCN() {
        return "";
    }

    @Override
    public String getEN() {
        return "";
    }

    /**
     * 记录函数计算时的错误信息
     *
     * @param message 信息
     */
    protected void log(String message) {
        FineLoggerFactory.getLogger().error(message);
    }

    /**
     * 记录函数计算时的异常
     *
     * @param message 信息
     * @param e       异常
     */
    protected void log(String message, Throwable e) {
        FineLoggerFactory.getLogger().error(message, e);
    }

    /**
     * 函数名, 即类名
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
