/*
 * Base formula that hands both parsing and evaluation of its content text to the calculator passed
 * in. The result therefore depends on that calculator. Subclasses supply the content and may
 * change the XML tag.
 */
package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.third.antlr.ANTLRException;

/**
 * 公式的基础实现: 解析和计算都交给算子
 */
public abstract class AbstractFormulaProvider implements FormulaProvider {

    private static final long serialVersionUID = -1389250417268950213L;

    private static final String XML_TAG = "Formula";

    /**
     * 默认为普通公式的标签 "Formula", 其它种类的公式覆盖此方法
     */
    @Override
    public String getXmlTag() {
        return XML_TAG;
    }

    @Override
    public Expression parse(CalculatorProvider calculator) throws ANTLRException {
        return calculator.parse(getContent());
    }

    @Override
    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.evalValue(getContent());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
