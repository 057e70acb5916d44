/*
 * A header or footer element that holds a formula string next to the display text it inherits from
 * TextHFElement. It uses the text-and-font constructor of that class with an empty text.
 */
package com.fr.base.headerfooter;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;

/**
 * 公式元素: 打印时显示公式的计算结果, text是公式结果之外的显示文本
 */
public class FormulaHFElement extends TextHFElement {

    private static final long serialVersionUID = -4160317283748207216L;

    private String formulaContent;

    public FormulaHFElement() {
        // With no argument the formula is the bare "=".
        this("=");
    }

    public FormulaHFElement(String formulaContent) {
        this(formulaContent, null);
    }

    public FormulaHFElement(String formulaContent, FRFont frFont) {
        // The text starts empty; any displayed text beyond the formula result is set later.
        super("", frFont);
        this.formulaContent = formulaContent;
    }

    /**
     * 公式, 以=开头
     */
    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    @Override
    public boolean equals(Object obj) {
        // Adds the formula string to the comparison done by TextHFElement.equals.
        return obj instanceof FormulaHFElement && super.equals(obj)
                && ComparatorUtils.equals(formulaContent, ((FormulaHFElement) obj).formulaContent);
    }

    @Override
    public String toString() {
        // Returns the raw formula, which is null if null was set.
        return formulaContent;
    }
}
