/*
 * Registers array and embedded data sets in TableDataConfig under names and evaluates formulas
 * that read them through a Calculator: ds.select, group and selectfirst, ROWCOUNT, COLNAME, VALUE
 * and MAP. Tests that add names remove them in finally. Separate tests cover conditions, date
 * summaries, a dictionary lookup, an XML file data set, a tree data set, embedded cell edits and
 * the embedded data set's XML form. The embedded helper is shared by the formula test and the XML
 * test.
 */
package com.fr.data.impl;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.config.InMemoryConfig;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.datasource.URLDataSource;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.data.util.function.DateFunction;
import com.fr.file.TableDataConfig;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLableReader;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Server data sets (array and embedded table data) kept in TableDataConfig and read by formulas:
 * data set functions (ds.select/group/selectfirst) and the table data functions, as a template's
 * cells use them; and the embedded data set's stored form.
 */
public class TableDataFormulaTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    /**
     * Two rows: the first is fully filled, the second holds tab, quote, < and & in its text and
     * leaves the number and the date empty. The parameters are a formula, an array and text
     * containing <, so the XML test covers escaping, nulls and typed parameter values.
     */
    private static EmbeddedTableData embedded() {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("k", String.class);
        data.addColumn("v", Integer.class);
        data.addColumn("d", Date.class);
        // GregorianCalendar months start at 0, so this is 2 January 2020.
        data.addRow(Arrays.asList("x", 1, new GregorianCalendar(2020, 0, 2).getTime()));
        data.addRow(Arrays.asList("y\t\"<&", null, null));
        data.setParameters(new ParameterProvider[]{new Parameter("f", new Formula("=1+2")),
                new Parameter("arr", new FArray<Object>(new Object[]{1, "x"})), new Parameter("s", "a<b")});
        return data;
    }

    @Test
    public void formulasReadServerDataSets() throws Exception {
        TableDataConfig config = TableDataConfig.getInstance();
        config.addTableData("dsArr", new ArrayTableData(new String[]{"id", "name", "amount"},
                new Object[][]{{1, "a", 10}, {2, "b", 20}, {3, "a", 30}}));
        config.addTableData("dsEmb", embedded());
        try {
            Calculator c = Calculator.createCalculator();
            c.set("p", 2);
            assertEquals(new FArray<Object>(new Object[]{"a", "b", "a"}), c.eval("dsArr.select(name)"));
            // With p = 2, id >= 2 keeps rows 2 and 3, whose amounts are 20 and 30.
            assertEquals(new FArray<Object>(new Object[]{20, 30}), c.eval("dsArr.select(amount, id >= $p)"));
            assertEquals(new FArray<Object>(new Object[]{10, 30}), c.eval("dsArr.select(amount, name = \"a\")"));
            // group gives distinct values in first-seen order: a, b.
            assertEquals(new FArray<Object>(new Object[]{"a", "b"}), c.eval("dsArr.group(name)"));
            assertEquals("#0 is the row number", new FArray<Object>(new Object[]{1, 2, 3}), c.eval("dsArr.select(#0)"));
            assertEquals(10, c.eval("dsArr.selectfirst(amount)"));
            assertEquals(60, c.eval("SUM(dsArr.select(amount))"));
            assertEquals(1, c.eval("dsEmb.select(v, k = \"x\")"));
            // An unknown data set name gives null rather than an error.
            assertNull(c.eval("noSuchDs.select(x)"));
            assertEquals(3, c.eval("ROWCOUNT(\"dsArr\")"));
            // Column numbers start at 1, so column 2 is name.
            assertEquals("name", c.eval("COLNAME(\"dsArr\", 2)"));
            // Column 3 (amount) of row 2 gives 20.
            assertEquals(20, c.eval("VALUE(\"dsArr\", 3, 2)"));
            // With a fourth argument the 2 names a filter column: amount of each row whose column
            // 2 equals a, so 10 and 30.
            assertEquals(new FArray<Object>(new Object[]{10, 30}), c.eval("VALUE(\"dsArr\", 3, 2, \"a\")"));
            // No row has z, which gives Primitive.NULL rather than an empty array.
            assertSame(Primitive.NULL, c.eval("VALUE(\"dsArr\", 3, 2, \"z\")"));
            assertEquals(20, c.eval("MAP(\"b\", \"dsArr\", \"name\", \"amount\")"));
            // 9 is not found in column 1, so MAP returns the key unchanged.
            assertEquals("an unmapped key passes through", 9, c.eval("MAP(9, \"dsArr\", 1, 2)"));
        } finally {
            config.removeTableData("dsArr");
            config.removeTableData("dsEmb");
        }
    }

    @Test
    public void selectFiltersOnAColumnGivenByNumber() throws Exception {
        TableDataConfig config = TableDataConfig.getInstance();
        config.addTableData("dsArr", new ArrayTableData(new String[]{"id", "name", "amount"},
                new Object[][]{{1, "a", 10}, {2, "b", 20}, {3, "a", 30}}));
        try {
            // #2 stands for the second column, name, so the rows with a give 10 and 30.
            assertEquals(new FArray<Object>(new Object[]{10, 30}),
                    Calculator.createCalculator().eval("dsArr.select(amount, #2 = \"a\")"));
        } finally {
            config.removeTableData("dsArr");
        }
    }

    @Test
    public void mapLeavesADataSetParameterTheCallerDoesNotGiveAtItsDefault() throws Exception {
        EmbeddedTableData sales = new EmbeddedTableData();
        sales.addColumn("REGION", String.class);
        sales.addColumn("AMOUNT", Integer.class);
        sales.addRow(Arrays.asList("east", 7));
        sales.addRow(Arrays.asList("west", 12));
        // min gets a default of 10, and the MAP call below passes no value for it.
        sales.setParameters(new ParameterProvider[]{new Parameter("min", 10)});
        TableDataConfig config = TableDataConfig.getInstance();
        config.addTableData("sales", sales);
        try {
            assertEquals(12, Calculator.createCalculator().eval("MAP(\"west\",\"sales\",\"REGION\",\"AMOUNT\")"));
        } finally {
            config.removeTableData("sales");
        }
    }

    @Test
    public void nullAndNotNullConditionsKeepTheRowsWithAnEmptyOrAFilledCell() throws Exception {
        // The model is created with a null calculator; an array data set needs no parameter
        // values.
        DataModel model = new ArrayTableData(new String[]{"name"}, new Object[][]{{"a"}, {null}, {"b"}})
                .createDataModel(null);
        Calculator c = Calculator.createCalculator();
        // Row indices start at 0: only row 1 holds null, and rows 0 and 2 hold text.
        assertArrayEquals(new int[]{1},
                new CommonCondition("name", new Compare(Compare.NULL, null)).evalTableData(model, null, -1, c));
        assertArrayEquals(new int[]{0, 2},
                new CommonCondition("name", new Compare(Compare.NOT_NULL, null)).evalTableData(model, null, -1, c));
    }

    @Test
    public void dateSummaryKeepsTheLastDateAndSkipsTextThatIsNoDate() {
        // Text that is no date is skipped; the result is the millisecond time of 2020-01-02 at
        // local midnight, so the 10:00 time of day is not kept.
        DateFunction function = new DateFunction();
        function.addData("2020-01-02 10:00");
        function.addData("not a date");
        function.addData("n/a");
        assertEquals(java.sql.Date.valueOf("2020-01-02").getTime(), function.getResult());
    }

    @Test
    public void dictionaryFindsEveryRowAfterARangeWasRead() throws Exception {
        // Keys come from column 0 and values from column 1.
        TableDataDictionary dict = new TableDataDictionary(new ArrayTableData(new String[]{"k", "v"},
                new Object[][]{{"a", 1}, {"b", 2}, {"c", 3}}), 0, 1);
        Calculator c = Calculator.createCalculator();
        // Reads only a range of entries; the get below must still find c, which lies outside that
        // range.
        dict.entrys(c, 1, 1);
        assertEquals(3, dict.get("c", c));
    }

    @Test
    public void xmlDataSetReadsAFileWithoutADeclaration() throws Exception {
        File file = File.createTempFile("rows", ".xml");
        file.deleteOnExit();
        // The content starts directly at <rows> with no <?xml ...?> declaration.
        Files.write(file.toPath(), "<rows><row><a>1</a></row><row><a>2</a></row></rows>".getBytes("UTF-8"));
        XMLTableData data = new XMLTableData();
        data.setDataSource(new URLDataSource(file.toURI().toString(), null));
        // The path leads from the XML root through rows to each row element, and each row element
        // becomes one model row.
        data.setXPath(new String[]{"XML", "rows", "row"});
        data.setColumns(new XMLColumnNameType[]{new XMLColumnNameType("a", 0)});
        DataModel model = data.createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getRowCount());
        // Values come back as text, so the second row's a is "2".
        assertEquals("2", model.getValueAt(1, 0));
    }

    @Test
    public void treeDataSetAddsOneColumnPerLevel() throws Exception {
        TableDataConfig config = TableDataConfig.getInstance();
        config.addTableData("dsTree", new ArrayTableData(new String[]{"id", "pid", "name"},
                new Object[][]{{"1", "0", "root"}, {"2", "1", "child"}, {"3", "2", "grand"}, {"4", "0", "root2"}}));
        try {
            RecursionTableData tree = new RecursionTableData();
            tree.setOriginalTableDataName("dsTree");
            tree.setMarkFieldName("id");
            tree.setParentmarkFieldName("pid");
            DataModel model = tree.createDataModel(Calculator.createCalculator());
            assertEquals(4, model.getRowCount());
            // 3 source columns plus one per level of the deepest chain (1, 2, 3) gives 6.
            assertEquals(6, model.getColumnCount());
            assertEquals(Arrays.asList("1", "2", "3"),
                    Arrays.asList(model.getValueAt(2, 3), model.getValueAt(2, 4), model.getValueAt(2, 5)));
            // Id 4 is a root, so only its first level column is filled and the next is null.
            assertEquals("4", model.getValueAt(3, 3));
            assertNull(model.getValueAt(3, 4));
        } finally {
            config.removeTableData("dsTree");
        }
    }

    @Test
    public void settingAnEmptyEmbeddedCellKeepsTheRestOfTheRowInPlace() {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("a", String.class);
        data.addColumn("b", String.class);
        data.addColumn("c", String.class);
        // A mutable list, with the middle cell null before it is set.
        data.addRow(new ArrayList<Object>(Arrays.asList("x", null, "z")));
        data.setValueAt("y", 0, 1);
        assertEquals(Arrays.asList("x", "y", "z"),
                Arrays.asList(data.getValueAt(0, 0), data.getValueAt(0, 1), data.getValueAt(0, 2)));
    }

    @Test
    public void embeddedDataSetKeepsTypedValuesThroughItsXml() throws Exception {
        // the XML descriptions TopModule registers on start
        StableFactory.registerXMLDescription("Formula", new Formula());
        // With the Formula and Parameter descriptions registered, the reader can rebuild typed
        // parameters.
        StableFactory.registerXMLDescription("Parameter", new Parameter());
        String xml = GeneralXMLTools.writeXMLableAsString(embedded());
        EmbeddedTableData back = (EmbeddedTableData) GeneralXMLTools.readXMLable(XMLableReader.createXMLableReader(xml));
        DataModel model = back.createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getRowCount());
        assertEquals("v", model.getColumnName(1));
        assertEquals(1, model.getValueAt(0, 1));
        assertEquals(new GregorianCalendar(2020, 0, 2).getTime(), model.getValueAt(0, 2));
        // Tab, quote, < and & come back unchanged after XML escaping.
        assertEquals("y\t\"<&", model.getValueAt(1, 0));
        assertNull("an empty number cell stays empty", model.getValueAt(1, 1));
        assertNull("an empty date cell stays empty", model.getValueAt(1, 2));
        Calculator calculator = Calculator.createCalculator();
        // s has a stored default of a<b; the calculator value given should replace it.
        calculator.set("s", "given");
        // Parameters come back in the order they were set: f, arr, s.
        ParameterProvider[] parameters = Calculator.processParameters(calculator, back.getParameters(calculator));
        // The formula =1+2 is evaluated to 3.
        assertEquals(3, parameters[0].getValue());
        assertEquals(new FArray<Object>(new Object[]{1, "x"}), parameters[1].getValue());
        assertEquals("given", parameters[2].getValue());
    }
}
