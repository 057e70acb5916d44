/*
 * A formula atom that evaluates by handing itself to the calculator's resolveVariable, so its
 * value depends on the row the calculator is currently on. Equality and hashing depend only on the
 * column number.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Tiny;

/**
 * 列序号, 写作#n, 表示数据集的第n列(从1开始); #0表示行号.
 * 计算时把自己交给名字空间, 由名字空间按当前行取值.
 */
public class AtomColumnIndex extends Tiny {
    private int index;

    AtomColumnIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public String toString() {
        return "#" + this.index;
    }

    public Object eval(CalculatorProvider provider) throws UtilEvalError {
        return provider.resolveVariable(this);
    }

    /**
     * 列序号与单元格位置无关, 移动时不变
     */
    public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
        // The position arguments are ignored, so copying, moving or cutting a formula keeps #3 as
        // #3.
        return toString();
    }

    public boolean equals(Object obj) {
        return obj instanceof AtomColumnIndex && ((AtomColumnIndex) obj).index == this.index;
    }

    /**
     * Uses the index as the hash, which stays consistent with equals comparing only the index.
     */
    public int hashCode() {
        return this.index;
    }
}
