/*
 * A formula whose content is only for display and whose value is the stored result; isResult
 * returns true.
 */
package com.fr.base;

/**
 * 保留结果的公式: 内容只作显示, 值取保存的结果
 */
public class ResultFormula extends BaseFormula {

    private static final long serialVersionUID = 1740637224327209637L;

    public ResultFormula() {
        this("");
    }

    public ResultFormula(String content) {
        // Null content is stored as "".
        setContent(content == null ? "" : content);
    }

    public ResultFormula(String content, Object result) {
        this(content);
        setResult(result);
    }

    @Override
    public boolean isResult() {
        return true;
    }
}
