/*
 * Evaluates formulas through the InMemoryCalculator rule and checks the shared function bases: MIN
 * and MAX, SUM and SUMSQ, MOD, the rounding family, ODD, and the DATE functions, including
 * date-finder offsets. eval is a shortcut for the rule's calculator, and day builds a Date from a
 * month that starts at 1.
 */
package com.fr.function;

import com.fr.script.InMemoryCalculator;
import com.fr.stable.Primitive;
import org.junit.Rule;
import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The shared bases of the formula functions: MinAndMaxAndSUM, the SUM accumulation, ROUND5's
 * rounding (ROUND, ROUND5) and FunctionHelper's (ROUNDUP, ROUNDDOWN), EvenOdd, and the date
 * creation, parsing and DateFinder behind the DATE functions.
 */
public class FunctionBasesTest {

    @Rule
    public final InMemoryCalculator c = new InMemoryCalculator();

    private Object eval(String formula) throws Exception {
        return c.eval(formula);
    }

    /**
     * Converts a 1-based month to GregorianCalendar's 0-based one, so day(2020, 2, 29) is 29
     * February.
     */
    private static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    public void minAndMaxTakeNumbersFromTextAndNestedArrays() throws Exception {
        assertEquals(-3, eval("MAX(-5, -3)"));
        assertEquals(-5, eval("MIN(-5, -3)"));
        // Numeric text counts as a number: "2.5" is below "3".
        assertEquals(2.5, eval("MIN(\"3\", \"2.5\")"));
        // Text that is not a number is skipped, so MAX keeps 3.
        assertEquals(3, eval("MAX(\"abc\", 3)"));
        // Nested arrays are flattened before comparing, so 9 wins.
        assertEquals(9, eval("MAX([1, 2], [3, [9]])"));
        // true counts as 1, which beats 0.5.
        assertEquals(1, eval("MAX(true, 0.5)"));
        assertEquals(-0.5, eval("MIN(0, -0.5)"));
        assertEquals("no number at all gives 0", 0, eval("MAX(\"abc\")"));
        assertEquals(0, eval("MAX([])"));
        // A call with no arguments gives a name error, not 0.
        assertSame(Primitive.ERROR_NAME, eval("MIN()"));
    }

    @Test
    public void sumKeepsIntegersExactAndDecimalsShort() throws Exception {
        // The sum is 0.3, not the binary double 0.30000000000000004.
        assertEquals(0.3, eval("SUM(0.1, 0.2)"));
        // An int sum past Integer.MAX_VALUE comes back as the long 2147483648 instead of wrapping.
        assertEquals(2147483648L, eval("SUM(2147483647, 1)"));
        assertEquals(1, eval("SUM(\"abc\", 1)"));
        assertEquals(3, eval("SUM(\"1\", 2)"));
        assertEquals(2, eval("SUM(true, 1)"));
        assertSame(Primitive.ERROR_NAME, eval("SUM()"));
    }

    @Test
    public void sumOfSquaresSquaresNumbersGivenAsText() throws Exception {
        // The text 3 squares to 9; plus 2 squared, 4, that gives 13.
        assertEquals(13, eval("SUMSQ(\"3\", 2)"));
    }

    @Test
    public void modTakesTheSignOfTheDivisor() throws Exception {
        // The result takes the divisor's sign: -5 mod 3 is 1, while 5 mod -3 is -1.
        assertEquals(1, eval("MOD(-5, 3)"));
        assertEquals(-1, eval("MOD(5, -3)"));
    }

    @Test
    public void roundingRules() throws Exception {
        assertEquals("decimal, not binary, half", 2.35, eval("ROUND(2.345, 2)"));
        assertEquals(1.01, eval("ROUND(1.005, 2)"));
        // ROUND rounds halves away from zero, so -2.5 becomes -3.
        assertEquals(-3, eval("ROUND(-2.5)"));
        // A negative digit count rounds left of the point: 1234.5 to hundreds is 1200.
        assertEquals(1200, eval("ROUND(1234.5, -2)"));
        assertEquals(2.6, eval("ROUND(\"2.55\", 1)"));
        assertSame(Primitive.ERROR_VALUE, eval("ROUND(\"abc\", 2)"));
        // ROUND5 rounds an exact half to the even digit: 2.345 to 2.34 and 2.355 to 2.36, while
        // 2.3451 is above half and becomes 2.35.
        assertEquals(2.34, eval("ROUND5(2.345, 2)"));
        assertEquals(2.36, eval("ROUND5(2.355, 2)"));
        assertEquals(2.35, eval("ROUND5(2.3451, 2)"));
        assertEquals(-2, eval("ROUND5(-2.5)"));
        // ROUNDUP moves away from zero and ROUNDDOWN toward it, as these negative numbers show.
        assertEquals(-2.35, eval("ROUNDUP(-2.341, 2)"));
        assertEquals(-2.34, eval("ROUNDDOWN(-2.349, 2)"));
        assertEquals(130, eval("ROUNDUP(123.4, -1)"));
        assertEquals(3, eval("ODD(2)"));
        // ODD moves away from zero to the next odd number; 0 goes up to 1.
        assertEquals(-3, eval("ODD(-2.5)"));
        assertEquals(1, eval("ODD(0)"));
    }

    @Test
    public void datesRollOverAndParseFromText() throws Exception {
        // Months past 12 and days past the month's end carry forward, and month 0 is December of
        // the year before.
        assertEquals(day(2021, 1, 1), eval("DATE(2020, 13, 1)"));
        assertEquals(day(2020, 3, 1), eval("DATE(2020, 2, 30)"));
        assertEquals(day(2019, 12, 1), eval("DATE(2020, 0, 1)"));
        assertEquals(2020, eval("YEAR(\"2020-05-06\")"));
        assertEquals(5, eval("MONTH(\"2020-05-06 10:11:12\")"));
        assertEquals(6, eval("DAY(\"2020/05/06\")"));
        // The text forms yyyyMMdd, yyyy-M-d and a form with hours and minutes all parse, and the
        // time of day survives the shift.
        assertEquals(day(2020, 2, 1), eval("DATEDELTA(\"20200131\", 1)"));
        assertEquals(day(2020, 1, 6), eval("DATEDELTA(\"2020-1-5\", 1)"));
        assertEquals(new GregorianCalendar(2020, 1, 1, 10, 20).getTime(), eval("DATEDELTA(\"2020-01-31 10:20\", 1)"));
        assertEquals(day(2019, 12, 31), eval("DATEDELTA(\"2020-01-31\", -31)"));
        // 31 March minus one month lands on the last day of February, 29 in 2020.
        assertEquals(day(2020, 2, 29), eval("MONTHDELTA(DATE(2020, 3, 31), -1)"));
        // Two days are 48 hours and 14 days are 2 weeks, given as longs.
        assertEquals(48L, eval("DATESUBDATE(DATE(2020, 1, 3), DATE(2020, 1, 1), \"h\")"));
        assertEquals(2L, eval("DATESUBDATE(DATE(2020, 1, 15), DATE(2020, 1, 1), \"w\")"));
    }

    @Test
    public void days360MovesAnEndOnThe31stToThe30thAfterAStartOnThe31st() throws Exception {
        // Both 31sts become 30ths, so 30 January to 30 March counts as 2 months of 30 days, which
        // is 60.
        assertEquals(60, eval("DAYS360(DATE(2020, 1, 31), DATE(2020, 3, 31))"));
    }

    @Test
    public void dateFindersCountFromEitherEndOfThePeriod() throws Exception {
        // A negative index counts back from the end of the period, so -1 is the last day of
        // February 2020.
        assertEquals(day(2020, 2, 29), eval("DATEINMONTH(DATE(2020, 2, 1), -1)"));
        assertEquals(day(2020, 2, 3), eval("DATEINMONTH(\"2020-02-10\", 3)"));
        assertEquals(day(2020, 12, 31), eval("DATEINYEAR(DATE(2020, 2, 1), -1)"));
        // May falls in the quarter that starts in April, so index 1 gives 1 April.
        assertEquals(day(2020, 4, 1), eval("DATEINQUARTER(DATE(2020, 5, 1), 1)"));
        // Text that is no date gives a value error, and a missing index gives a name error.
        assertSame(Primitive.ERROR_VALUE, eval("DATEINMONTH(\"no date\", 1)"));
        assertSame(Primitive.ERROR_NAME, eval("DATEINMONTH(DATE(2020, 2, 1))"));
    }
}
