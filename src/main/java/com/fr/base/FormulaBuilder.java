/*
 * Builds a Formula step by step from its content and a preset result. Content set to null becomes
 * an empty string. Each build call creates a new Formula and copies the result into it.
 */
package com.fr.base;

/**
 * 公式构造者
 */
public class FormulaBuilder {

    private String content = "";
    private Object result;

    public FormulaBuilder() {
    }

    /**
     * 公式内容
     */
    public FormulaBuilder content(String content) {
        this.content = content == null ? "" : content;
        return this;
    }

    /**
     * 预先保存的结果
     */
    public FormulaBuilder result(Object result) {
        this.result = result;
        return this;
    }

    /**
     * 构造公式
     *
     * @return 公式
     */
    public BaseFormula build() {
        Formula formula = new Formula(content);
        formula.setResult(result);
        return formula;
    }
}
