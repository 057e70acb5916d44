/*
 * A text element that also carries a Parameter. Its string form names that parameter with a
 * leading dollar sign.
 */
package com.fr.base.headerfooter;

import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;

/**
 * 参数元素: 打印参数的值. 读取时会被转换为引用该参数的公式元素
 */
public class ParameterHFElement extends TextHFElement {

    private static final long serialVersionUID = 2907391541857290446L;

    private Parameter parameter;

    public ParameterHFElement() {
        super();
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public boolean equals(Object obj) {
        // Two elements are equal only if their inherited text state matches and their parameters
        // compare equal.
        return obj instanceof ParameterHFElement && super.equals(obj)
                && ComparatorUtils.equals(parameter, ((ParameterHFElement) obj).parameter);
    }

    @Override
    public String toString() {
        // For example, a parameter named area gives "$area". Without a parameter, TextHFElement's
        // string form is used.
        return parameter == null ? super.toString() : "$" + parameter.getName();
    }
}
