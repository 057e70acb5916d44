/*
 * Shared formula evaluation for the dictionary handlers: one overload evaluates an expression
 * directly, the other with a given value bound as the calculator's current value.
 */
package com.fr.data.impl.formuladic;

import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;

/**
 * 解析字典的公式
 *
 */
public abstract class AbstractFormulaDicHandler implements FormulaValueProducer {
    /**
     * Returns null for an empty expression or, after logging, a failed evaluation; a null
     * calculator is replaced by a fresh one.
     */
    protected Object produce(Calculator cal, String expression) {
        if (cal == null) {
            cal = Calculator.createCalculator();
        }

        Object o = null;
        try {
            if (StringUtils.isNotEmpty(expression)) {
                o = cal.evalValue(expression);
            }
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
        return o;
    }

    protected Object produce(Calculator cal, Object cv, String expression) {

        Object o = null;
        CurrentValueNameSpace ns = new CurrentValueNameSpace(cv);
        // cal must be non-null here; the namespace is removed in finally so the bound value never
        // outlives this call, and an empty expression returns cv itself.
        cal.pushNameSpace(ns);
        try {
            if (StringUtils.isNotEmpty(expression)) {
                o = produce(cal, expression);
            } else {
                o = cv;
            }
        } catch (NullPointerException e) {
            return o;
        } finally {
            cal.removeNameSpace(ns);
        }

        return o;
    }
}
