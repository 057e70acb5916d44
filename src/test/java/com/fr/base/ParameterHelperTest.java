/*
 * Uses literal queries to pin down the parameter names found, their order and deduplication, the
 * formula results in filled text, and the handling of unclosed markers.
 */
package com.fr.base;

import com.fr.config.InMemoryConfig;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import org.junit.Rule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The ${...} parameters of data set queries: which names a query uses, and how the query text is
 * filled in from parameter values and formulas.
 */
public class ParameterHelperTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    /**
     * Keeps the providers' order, so the assertions check order as well as names.
     */
    private static List<String> names(ParameterProvider[] parameters) {
        List<String> names = new ArrayList<String>();
        for (ParameterProvider parameter : parameters) {
            names.add(parameter.getName());
        }
        return names;
    }

    @Test
    public void parametersOfAQueryAreTheNamesItsFormulasUse() {
        String sql = "select * from t where a = ${p} and b = '${$q + 1}' ${if(len(r) == 0, \"\", \"and c = \" + r)} ${A1} ${p}";
        List<String> expected = new ArrayList<String>();
        expected.add("p");
        expected.add("q");
        expected.add("r");
        // p, q and r appear once each, in order of first use. $q inside a formula and r inside if
        // both count, while A1 is left out when the flag is false.
        assertEquals(expected, names(ParameterHelper.analyze4Parameters(sql, false)));
        expected.add(0, "A1");
        // With true, the cell name A1 is listed too, and it comes first because the prepended
        // ${A1} is now the first marker.
        assertEquals(expected, names(ParameterHelper.analyze4Parameters("${A1}" + sql, true)));
        // An unclosed ${ yields no parameters.
        assertEquals(0, ParameterHelper.analyze4Parameters("select ${p", false).length);
    }

    @Test
    public void queryTextIsFilledFromValuesAndFormulas() {
        Parameter[] values = {new Parameter("p", 5), new Parameter("q", "x"), new Parameter("r", "")};
        // p*2 gives 10 from p=5, and the if gives an empty string because r is empty, so d= is
        // followed directly by |.
        assertEquals("a=5 b='x' c=10 d=|",
                ParameterHelper.analyze4Templatee("a=${p} b='${q}' c=${p*2} d=${if(len(r)==0,\"\",\"and c=\" + r)}|", values));
        assertEquals("55", ParameterHelper.analyze4Templatee("${p}${p}", values));
        // An array prints as its elements joined by commas, and a date prints as yyyy-MM-dd.
        assertEquals("a=1,2 2020-01-02", ParameterHelper.analyze4Templatee("a=${[1,2]} ${DATE(2020,1,2)}", values));
        assertEquals("a missing $parameter is empty", "a=", ParameterHelper.analyze4Templatee("a=${$p}", new Parameter[0]));
        // Text with an unclosed marker is returned unchanged.
        assertEquals("${p", ParameterHelper.analyze4Templatee("${p", values));
    }

    @Test
    public void dbDataSetTakesItsParametersFromTheQueryAndTheCalculator() {
        com.fr.data.impl.DBTableData data = new com.fr.data.impl.DBTableData(null, "select * from t where id >= ${p} and n = '${q}'");
        Calculator calculator = Calculator.createCalculator();
        calculator.set("p", 3);
        List<String> expected = new ArrayList<String>();
        expected.add("p");
        expected.add("q");
        // the first call finds the query's parameters and keeps them
        data.getParameters(calculator);
        ParameterProvider[] stored = data.getParameters(calculator);
        assertEquals(expected, names(stored));
        // p takes the value 3 from the calculator. q has no value there, so it is filled in as
        // empty text between its quotes.
        ParameterProvider[] evaluated = Calculator.processParameters(calculator, stored);
        assertEquals(3, evaluated[0].getValue());
        assertEquals("select * from t where id >= 3 and n = ''",
                ParameterHelper.analyzeCurrentContextTableData4Templatee(data.getQuery(), evaluated));
    }
}
