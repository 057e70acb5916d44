/*
 * Lists the distinct cells that a formula refers to. The text is parsed with a fresh Calculator,
 * and the tree is walked to collect each ColumnRowRange leaf. Each range is then expanded into
 * single cells inside a LinkedHashSet, so the result has no duplicates and keeps the order in
 * which cells were first met.
 */
package com.fr.stable.script;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 公式分析工具
 */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * 公式引用的所有单元格, 区域展开为其中的每个单元格, 不重复
     *
     * @param statement 公式
     * @return 单元格
     * @throws ANTLRException 语法错误
     */
    public static ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
        // A syntax error propagates here as ANTLRException, before anything is collected.
        Expression expression = Calculator.createCalculator().parse(statement);
        final List<ColumnRowRange> ranges = new ArrayList<ColumnRowRange>();
        expression.traversal4Tiny(new TinyHunter() {
            @Override
            public void hunt(Tiny tiny) {
                if (tiny instanceof ColumnRowRange) {
                    ranges.add((ColumnRowRange) tiny);
                }
            }
        });
        Set<ColumnRow> cells = new LinkedHashSet<ColumnRow>();
        for (ColumnRowRange range : ranges) {
            ColumnRow from = range.getFrom();
            ColumnRow to = range.getTo();
            // A single-cell reference has no end cell, so only its start is added.
            if (to == null) {
                cells.add(from);
                continue;
            }
            // Min/max normalise reversed corners. B3:A1 gives columns 0..1 and rows 0..2, which is
            // the same six cells as A1:B3, and a cell shared with an earlier range is not added
            // twice.
            int c1 = Math.min(from.getColumn(), to.getColumn());
            int c2 = Math.max(from.getColumn(), to.getColumn());
            int r1 = Math.min(from.getRow(), to.getRow());
            int r2 = Math.max(from.getRow(), to.getRow());
            for (int c = c1; c <= c2; c++) {
                for (int r = r1; r <= r2; r++) {
                    cells.add(ColumnRow.valueOf(c, r));
                }
            }
        }
        return cells.toArray(new ColumnRow[cells.size()]);
    }
}
