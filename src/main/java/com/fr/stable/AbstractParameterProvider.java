/*
 * Base parameter whose defaults work from the current value: its text form and the names it
 * depends on. It also supplies the XML tag and a way to make a new instance of the same class.
 */
package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * 参数的基础实现
 */
public abstract class AbstractParameterProvider extends com.fr.config.utils.UniqueKey implements ParameterProvider {

    private static final long serialVersionUID = 6034183547761389241L;

    private static final String XML_TAG = "Parameter";

    /**
     * 值的文本: null为空字符串, 公式为带"="的公式内容, 其余为toString
     */
    @Override
    public String valueToString() {
        Object value = getValue();
        if (value == null) {
            return StringUtils.EMPTY;
        }
        // A formula value gives its content text rather than the formula object's toString.
        if (value instanceof FormulaProvider) {
            return ((FormulaProvider) value).getContent();
        }
        return value.toString();
    }

    /**
     * 默认的标签名为 "Parameter"
     */
    @Override
    public String xmlTag() {
        return XML_TAG;
    }

    /**
     * 用无参构造函数新建同一个类的参数
     */
    @Override
    public Object newInstance() {
        try {
            // The concrete class needs an accessible no-argument constructor. Any failure becomes
            // an IllegalStateException naming that class.
            return getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Can not create parameter of " + getClass().getName(), e);
        }
    }

    /**
     * 值为公式或其它能给出依赖的对象时, 依赖即值的依赖; 否则没有依赖
     */
    @Override
    public String[] dependence(CalculatorProvider calculator) {
        Object value = getValue();
        if (value instanceof DependenceProvider) {
            return ((DependenceProvider) value).dependence(calculator);
        }
        // Any other value, such as a plain string, has no dependence, so an empty array is
        // returned rather than null.
        return new String[0];
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
