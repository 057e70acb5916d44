/*
 * Evaluates formulas through the InMemoryCalculator rule and checks operator precedence, number
 * types, text and array operators, dates, and how cell references are found, moved and printed.
 */
package com.fr.parser;

import com.fr.general.FArray;
import com.fr.script.InMemoryCalculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.Expression;
import org.junit.Rule;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Rules of the formula grammar and of its operators, evaluated through Calculator.
 */
public class FormulaParserTest {

    /**
     * The rule gives each test a calculator of its own.
     */
    @Rule
    public final InMemoryCalculator c = new InMemoryCalculator();

    private Object eval(String formula) throws Exception {
        return c.eval(formula);
    }

    @Test
    public void precedenceAndAssociativity() throws Exception {
        assertEquals(7, eval("1 + 2 * 3"));
        assertEquals(9, eval("(1 + 2) * 3"));
        assertEquals(5, eval("10 - 2 - 3"));
        assertEquals(2, eval("100 / 10 / 5"));
        // Left to right: 7 / 2 is 3.5, and 3.5 * 2 is 7.
        assertEquals(7, eval("7 / 2 * 2"));
        assertEquals(8, eval("5 - -3"));
        assertEquals(0.5, eval("2 ^ -1"));
        assertEquals(Boolean.TRUE, eval("1 + 2 = 3"));
        assertEquals(Boolean.TRUE, eval("1 < 2 && 2 < 3 || 1 > 2"));
        // Joining first gives "x1" = "x1", which is true.
        assertEquals("comparison binds looser than &", Boolean.TRUE, eval("\"x\" & 1 = \"x1\""));
        // Adding first gives 1 & 5, the text "15".
        assertEquals("& binds looser than +", "15", eval("1 & 2 + 3"));
    }

    @Test
    public void numbersKeepExactDecimalsAndIntegerType() throws Exception {
        // The sum equals the double 0.3, not the binary-rounded 0.30000000000000004.
        assertEquals(0.3, eval("0.1 + 0.2"));
        assertEquals(2.5, eval("10 / 4"));
        // A whole-valued result comes back as an Integer.
        assertEquals(3, eval("1.5 + 1.5"));
        // Overflow past Integer.MAX_VALUE gives a Long rather than wrapping.
        assertEquals(2147483648L, eval("2147483647 + 1"));
        assertEquals(1000.0, eval("1e3"));
        assertEquals(0.5, eval(".5"));
    }

    @Test
    public void textJoinAndComparison() throws Exception {
        assertEquals("ab", eval("\"a\" & 'b'"));
        assertEquals("a12", eval("\"a\" + 1 + 2"));
        assertEquals("3a", eval("1 + 2 + \"a\""));
        assertEquals("numeric text adds as a number", 2, eval("\"1\" + 1"));
        assertEquals("a\"b", eval("\"a\\\"b\""));
        assertEquals(Boolean.TRUE, eval("1 = \"1\""));
        assertEquals(Boolean.FALSE, eval("\"a\" = \"A\""));
        // Two texts compare as text, so "10" sorts before "9"; a number against numeric text
        // compares as numbers.
        assertEquals(Boolean.TRUE, eval("\"10\" < \"9\""));
        assertEquals(Boolean.FALSE, eval("10 < \"9\""));
        assertEquals(Boolean.TRUE, eval("null = \"\""));
        assertEquals(Boolean.TRUE, eval("1 <> 2"));
        assertEquals(Boolean.TRUE, eval("1 != 2"));
        assertSame(Primitive.ERROR_VALUE, eval("\"abc\" * 2"));
    }

    @Test
    public void arraysApplyOperatorsPerElement() throws Exception {
        assertEquals(new FArray<Object>(new Object[]{1, 2, 3}), eval("[1, 2, 3]"));
        assertEquals(new FArray<Object>(new Object[]{2, 3}), eval("[1, 2] + 1"));
        assertEquals(new FArray<Object>(new Object[]{11, 22}), eval("[1, 2] + [10, 20]"));
        assertEquals(new FArray<Object>(new Object[]{-1, -2}), eval("-[1, 2]"));
        // Nested arrays are flattened: 1 + 2 + 3 + 4 = 10.
        assertEquals(10, eval("SUM([1, [2, 3]], 4)"));
    }

    @Test
    public void datesAddDaysAndSubtractToDays() throws Exception {
        assertEquals(eval("DATE(2020, 3, 2)"), eval("DATE(2020, 3, 1) + 1"));
        // February 2020 has 29 days.
        assertEquals(29, eval("DATE(2020, 3, 1) - DATE(2020, 2, 1)"));
        assertEquals(Boolean.TRUE, eval("DATE(2020, 1, 2) > DATE(2020, 1, 1)"));
    }

    @Test
    public void cellReferencesAreFoundAndMoved() throws Exception {
        // A range yields every cell it covers, column by column: C3, C4, D3, D4.
        assertEquals(Arrays.asList(ColumnRow.valueOf(0, 0), ColumnRow.valueOf(1, 1), ColumnRow.valueOf(2, 2),
                        ColumnRow.valueOf(2, 3), ColumnRow.valueOf(3, 2), ColumnRow.valueOf(3, 3)),
                Arrays.asList(CalculatorUtils.relatedColumnRowArray("=A1+$B$2+SUM(C3:D4)")));
        Expression e = c.calculator().parse("A1 + $B$2 + SUM(A1:B3) + B$1 + $A2");
        // Relative parts move by one column and one row, and parts marked with $ stay: B$1 becomes
        // C$1, $A2 becomes $A3.
        assertEquals("B2 + $B$2 + SUM(B2:C4) + C$1 + $A3", e.getExpression(0, 0, 1, 1, false));
        assertArrayEquals("names that only look like cells are variables", new String[]{"ABCD1", "A1B"},
                c.calculator().parse("ABCD1 + A1B + B2").parserParameterNoColumnRow());
    }

    @Test
    public void parsedTreePrintsBackToFormula() throws Exception {
        assertEquals("IF(A1 > 1, \"x\", \"y\")", c.calculator().parse("IF(A1>1,\"x\",'y')").toString());
        assertArrayEquals(new String[]{"$p"}, c.calculator().parse("[1, \"a\"] & -$p").parserParameter());
    }
}
