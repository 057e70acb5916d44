/*
 * Evaluates formulas through Calculator and checks how names resolve: built-in and configured
 * functions, set variables and $ parameters, pushed name spaces, parameter defaults, the parameter
 * names a formula refers to, and script evaluation. The one test that adds a function copies
 * FunctionConfig's list first and rebuilds it from that copy in finally.
 */
package com.fr.script;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ScriptFormula;
import com.fr.config.InMemoryConfig;
import com.fr.file.FunctionConfig;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.script.NameSpace;
import org.junit.Rule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * Functions reached through Calculator and the default name space, which looks the names up in
 * FunctionConfig on the in-memory configuration daos.
 */
public class CalculatorFunctionTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    @Test
    public void sumThroughCalculator() throws Exception {
        Calculator c = Calculator.createCalculator();
        // assertEquals boxes 6 to an Integer, so the result must be an Integer 6 both with the =
        // prefix and in lower case with spaces.
        assertEquals(6, c.eval("=SUM(1,2,3)"));
        assertEquals(6, c.eval("sum(1, 2, 3)"));
    }

    @Test
    public void configuredFunctionIsFoundAndUnknownNamesAreErrors() throws Exception {
        FunctionConfig config = FunctionConfig.getInstance();
        // The copy is taken before the change, since the finally block rebuilds the list from it.
        List<FunctionDef> before = new ArrayList<FunctionDef>();
        for (int i = 0; i < config.getFunctionDefCount(); i++) {
            before.add(config.getFunctionDef(i));
        }
        config.addFunctionDef(new FunctionDef("DATATESTTWICE", "", Twice.class.getName()));
        try {
            Calculator c = Calculator.createCalculator();
            // DataTestTwice finds the definition registered as DATATESTTWICE; the argument 3 + 4 =
            // 7 is doubled to 14.
            assertEquals(14, ((Number) c.eval("DataTestTwice(3 + 4)")).intValue());
            // An unknown function yields the ERROR_NAME value, whereas an unknown bare name yields
            // Java null.
            assertSame(Primitive.ERROR_NAME, c.eval("NOSUCHFUNCTIONXYZ(1)"));
            assertNull("an unknown name is empty, as an unset $parameter", c.eval("noSuchVariableXyz"));
            try {
                c.eval("SUM(1,");
                fail("a broken formula must not evaluate");
            } catch (UtilEvalError expected) {
                // parse error
            }
        } finally {
            // removeFunctionDef fails on the configuration's read-only view, so the list is rebuilt
            config.clearAllFunctionDef();
            for (FunctionDef def : before) {
                config.addFunctionDef(def);
            }
        }
    }

    @Test
    public void variablesAndNameSpaces() throws Exception {
        Calculator c = Calculator.createCalculator();
        c.set("a", 5);
        c.set("$b", 2);
        // a set without $ and b set as $b are both read either way: 5 + 2 = 7.
        assertEquals(7, c.eval("$a + b"));
        assertNull("an unset $parameter is empty, not an error", c.eval("$notSet"));
        NameSpace ns = new AbstractNameSpace() {
            @Override
            public Object getVariable(Object var, CalculatorProvider calculator) {
                return "a".equals(var) ? 100 : null;
            }
        };
        c.pushNameSpace(ns);
        assertEquals("a pushed name space is asked before set variables", 100, c.eval("a"));
        c.removeNameSpace(ns);
        assertEquals(5, c.eval("a"));
        // CurrentValueNameSpace(3) supplies $$$ as 3, so $$$ * 2 gives 6.
        c.pushNameSpace(new CurrentValueNameSpace(3));
        assertEquals(6, c.eval("$$$ * 2"));
        assertEquals(Boolean.TRUE, c.eval("TRUE && !false"));
        // The literal null evaluates to Primitive.NULL, not the Java null returned for unset
        // names.
        assertSame(Primitive.NULL, c.eval("null"));
    }

    @Test
    public void processParametersResolvesFromCalculatorThenFormulaDefault() {
        Calculator c = Calculator.createCalculator();
        c.set("p3", 9);
        Parameter byFormula = new Parameter("p1", new Formula("=1+2"));
        Parameter plain = new Parameter("p2", "dflt");
        Parameter shadowed = new Parameter("p3", 7);
        // p1 comes from its formula, 1+2 = 3; p2 keeps its plain default; p3 takes the
        // calculator's 9 over its own 7.
        ParameterProvider[] result = Calculator.processParameters(c, new ParameterProvider[]{byFormula, plain, shadowed});
        assertEquals(3, result[0].getValue());
        assertEquals("dflt", result[1].getValue());
        assertEquals(9, result[2].getValue());
        assertEquals("the given parameters are not changed", 7, shadowed.getValue());
    }

    @Test
    public void relatedParametersListsEachNameOnce() throws Exception {
        // a and c each occur twice but are listed once; A1, true and $$$ are not reported.
        assertArrayEquals(new String[]{"a", "b", "c"},
                Calculator.relatedParameters("=$a + b + A1 + SUM($c, $a) + true + $$$"));
    }

    @Test
    public void substituteLeavesTheTextWhenTheOccurrenceIsMissing() throws Exception {
        // abc holds only one b, so asking for the third occurrence replaces nothing and returns
        // abc.
        assertEquals("abc", Calculator.createCalculator().eval("SUBSTITUTE(\"abc\", \"b\", \"x\", 3)"));
    }

    @Test
    public void javaScriptRunsOnWhicheverEngineLoads() throws Exception {
        // J2V8 when its native library loads on this machine, else the script engine
        Calculator c = Calculator.createCalculator();
        c.set("json", "{\"a\":{\"b\":5}}");
        // The path $.a.b selects 5 from the JSON text held in $json.
        assertEquals(5, ((Number) c.eval("QUERY($json, \"$.a.b\")")).intValue());
        assertEquals(3, ((Number) new ScriptFormula("return 1+2").evalValue(c)).intValue());
    }

    public static class Twice extends AbstractFunction {
        @Override
        public Object run(Object[] values) {
            // Takes the first argument as a Number and doubles its int value, e.g. 7 gives 14.
            return ((Number) values[0]).intValue() * 2;
        }
    }
}
