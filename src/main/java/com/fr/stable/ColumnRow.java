package com.fr.stable;

import java.io.Serializable;

/**
 * 格子的位置: 列号和行号, 都从0开始. 文本形式同Excel, 例如 列0行0 为 "A1", 列27行9 为 "AB10".
 * 对象不可变, 可以用作Map的键.
 */
public class ColumnRow implements Serializable {

    private static final long serialVersionUID = 8094826485349128570L;

    /**
     * 列号, 从0开始
     */
    public int column;

    /**
     * 行号, 从0开始
     */
    public int row;

    public ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /**
     * 由列号和行号得到格子位置
     *
     * @param column 列号, 从0开始
     * @param row    行号, 从0开始
     * @return 格子位置
     */
    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * 由Excel形式的文本得到格子位置, 如 "A1", "b2", "$C$3". 文本无法识别时返回列号行号都为-1的位置
     *
     * @param cellString 格子文本
     * @return 格子位置
     */
    public static ColumnRow valueOf(String cellString) {
        if (cellString == null) {
            return new ColumnRow(-1, -1);
        }
        // "$" absolute markers are dropped and case is folded, so "$b$2" reads as "B2".
        String text = cellString.trim().replace("$", StringUtils.EMPTY).toUpperCase();
        int index = 0;
        int length = text.length();
        // The leading letters are the column. Everything after them must be digits.
        while (index < length && text.charAt(index) >= 'A' && text.charAt(index) <= 'Z') {
            index++;
        }
        // No letters, or letters with no digits after them, gives the invalid position (-1, -1).
        if (index == 0 || index == length) {
            return new ColumnRow(-1, -1);
        }
        String rowText = text.substring(index);
        for (int i = 0; i < rowText.length(); i++) {
            if (!StableUtils.isNum(rowText.charAt(i))) {
                return new ColumnRow(-1, -1);
            }
        }
        try {
            // Both parts go from 1-based to 0-based: "AB10" gives row 9. A digit string too long
            // for int is caught below. "A0" yields row -1.
            int row = Integer.parseInt(rowText) - 1;
            int column = StableUtils.convertABCToInt(text.substring(0, index)) - 1;
            return new ColumnRow(column, row);
        } catch (NumberFormatException e) {
            return new ColumnRow(-1, -1);
        }
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * 所占的列数, 单个格子为1
     *
     * @return 列数
     */
    public int getColumnSpan() {
        return 1;
    }

    /**
     * 所占的行数, 单个格子为1
     *
     * @return 行数
     */
    public int getRowSpan() {
        return 1;
    }

    /**
     * 是否和cr是同一个格子
     *
     * @param cr 格子
     * @return 包含返回true
     */
    public boolean contains(ColumnRow cr) {
        // A cell spans one row and one column, so containment is the same as equality.
        return cr != null && this.column == cr.column && this.row == cr.row;
    }

    /**
     * Positions from a failed parse (-1) or any negative index are invalid.
     */
    private boolean isValid() {
        return column >= 0 && row >= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColumnRow)) {
            return false;
        }
        ColumnRow cr = (ColumnRow) o;
        return this.column == cr.column && this.row == cr.row;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal positions hash alike.
        return 31 * column + row;
    }

    /**
     * Excel形式的文本, 如 "A1"; 无效位置返回空字符串
     */
    @Override
    public String toString() {
        // Invalid positions print as "" instead of text that valueOf could not read back.
        if (!isValid()) {
            return StringUtils.EMPTY;
        }
        return StableUtils.convertIntToABC(column + 1) + (row + 1);
    }
}
