/*
 * Extends a cell position with column and row spans to describe a merged block. Equality, hashing
 * and containment all take the spans into account as well as the position.
 */
package com.fr.stable.cr;

import com.fr.stable.ColumnRow;

public class MergeColumnRow extends ColumnRow {

    private static final long serialVersionUID = -3147864959040555098L;
    private int columnSpan;
    private int rowSpan;

    public MergeColumnRow(int column, int row, int columnSpan, int rowSpan) {
        super(column, row);
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MergeColumnRow)) {
            return false;
        }
        MergeColumnRow c = (MergeColumnRow) o;
        // Both the inherited position check and both spans must match, so two blocks at one cell
        // with different spans are unequal.
        return super.equals(o) && this.columnSpan == c.columnSpan && this.rowSpan == c.rowSpan;
    }

    public int hashCode() {
        int result;
        result = super.hashCode();
        result = 31 * result + columnSpan;
        result = 31 * result + rowSpan;
        return result;
    }

    @Override
    public boolean contains(ColumnRow cr) {
        // The block covers columns from column up to column + columnSpan, and the same for rows.
        // For example, a block at column 2 with span 2 contains a cell at column 3 with span 1,
        // since 2 <= 3 and 4 >= 4.
        return column <= cr.column && (column + columnSpan) >= (cr.column + cr.getColumnSpan())
                && row <= cr.row && (row + rowSpan) >= (cr.row + cr.getRowSpan());
    }
}
