/*
 * Represents a single-cell or rectangular reference in a parsed formula, with a separate absolute
 * ($) flag for the column and row of each corner. Evaluation hands the range itself to the
 * calculator's variable lookup. Text output for both toString and getExpression is built by
 * cellText, and equality and hashing are both defined on that text.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * 单元格或单元格区域的引用, 如A1, $A$1, A1:B3.
 * 计算时把自己交给名字空间, 由名字空间取单元格的值.
 */
public class ColumnRowRange extends Tiny {

    private ColumnRow from;
    private ColumnRow to;
    private boolean fromColumnAbsolute;
    private boolean fromRowAbsolute;
    private boolean toColumnAbsolute;
    private boolean toRowAbsolute;

    public ColumnRowRange(ColumnRow from, ColumnRow to) {
        this.from = from;
        this.to = to;
    }

    /**
     * The two-argument constructor leaves every flag false, so all coordinates built that way are
     * relative.
     */
    public ColumnRowRange(ColumnRow from, boolean fromColumnAbsolute, boolean fromRowAbsolute,
                          ColumnRow to, boolean toColumnAbsolute, boolean toRowAbsolute) {
        this(from, to);
        this.fromColumnAbsolute = fromColumnAbsolute;
        this.fromRowAbsolute = fromRowAbsolute;
        this.toColumnAbsolute = toColumnAbsolute;
        this.toRowAbsolute = toRowAbsolute;
    }

    public ColumnRow getFrom() {
        return from;
    }

    /**
     * 区域的结束单元格, 单个单元格时为null
     */
    public ColumnRow getTo() {
        return to;
    }

    @Override
    public Object eval(CalculatorProvider p) throws UtilEvalError {
        return p.resolveVariable(this);
    }

    @Override
    public String[] parserParameter() {
        return new String[]{toString()};
    }

    @Override
    public void trav4HuntSIL(List list) {
        list.add(this);
    }

    @Override
    public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
        // On a cut the reference keeps its text and is not shifted.
        if (isCut) {
            return toString();
        }
        // The shift equals the move of the host cell. Moving from (0,0) to (2,1) gives dc=2 and
        // dr=1, so a relative A1 becomes C2 while $A$1 stays $A$1.
        int dc = newColumn - originCol;
        int dr = newRow - originRow;
        String text = cellText(from, fromColumnAbsolute, fromRowAbsolute, dc, dr);
        if (to != null) {
            text += ":" + cellText(to, toColumnAbsolute, toRowAbsolute, dc, dr);
        }
        return text;
    }

    private static String cellText(ColumnRow cr, boolean colAbs, boolean rowAbs, int dc, int dr) {
        // Absolute parts keep their coordinate, and relative parts are shifted and clamped at 0,
        // so moving A1 up one row still yields A1. Coordinates are zero-based but printed
        // one-based: column 0, row 0 prints as A1.
        int col = colAbs ? cr.getColumn() : Math.max(0, cr.getColumn() + dc);
        int row = rowAbs ? cr.getRow() : Math.max(0, cr.getRow() + dr);
        return (colAbs ? "$" : "") + StableUtils.convertIntToABC(col + 1) + (rowAbs ? "$" : "") + (row + 1);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the printed text matches, so A1 differs from $A$1 and A1:B3 differs from
        // B3:A1.
        return obj instanceof ColumnRowRange && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        String text = cellText(from, fromColumnAbsolute, fromRowAbsolute, 0, 0);
        if (to != null) {
            text += ":" + cellText(to, toColumnAbsolute, toRowAbsolute, 0, 0);
        }
        return text;
    }
}
