package com.fr.base;

/**
 * 公式构造者
 */
public class FormulaBuilder {

    private String content = "";
    private Object result;
    private boolean reserveInResult = false;
    private boolean reserveOnWriteOrAnaly = true;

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
     * 是否保留结果
     */
    public FormulaBuilder reserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
        return this;
    }

    /**
     * 纯网页查看模式下是否有用
     */
    public FormulaBuilder reserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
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
        formula.setReserveInResult(reserveInResult);
        formula.setReserveOnWriteOrAnaly(reserveOnWriteOrAnaly);
        return formula;
    }
}
