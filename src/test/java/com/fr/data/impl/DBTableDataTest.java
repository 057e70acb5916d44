/*
 * Builds a fresh in-memory HSQLDB database for each test and runs DBTableData queries against it.
 * setUp creates a four-row SALES table through keepAlive, which stays open until tearDown sends
 * SHUTDOWN through it. Tests that need a data set under a name add it to TableDataConfig and
 * remove it in a finally block. Models are read through a Calculator, whose values fill the ${...}
 * placeholders of the SQL, and then released. Other tests round-trip data sets through XML or
 * JSON, or check the errors from bad SQL, unreachable databases and refused named connections.
 */
package com.fr.data.impl;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.config.InMemoryConfig;
import com.fr.data.core.db.DBUtils;
import com.fr.file.ConnectionConfig;
import com.fr.file.TableDataConfig;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLableReader;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerFacade;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A database data set (DBTableData) on a real HSQLDB table: its SQL with ${...} parameters, the data
 * model it creates (rows, column names, values, the row limit of a preview), kept in TableDataConfig;
 * and the errors it gives on bad SQL and unusable connections.
 */
public class DBTableDataTest {

    /**
     * HSQLDB driver class name, used by every connection this test builds.
     */
    private static final String DRIVER = "com.fr.third.org.hsqldb.jdbcDriver";

    /**
     * Set in setUp; every ConnectionFactory call in the tests reuses it, so all data sets in one
     * test share that database.
     */
    private String url;
    /**
     * Connection opened in setUp and held for the whole test, so the tests can write to SALES
     * directly and tearDown can shut the database down through it.
     */
    private java.sql.Connection keepAlive;

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    @Before
    public void setUp() throws Exception {
        // System.nanoTime makes the database name unique per test, so no test sees rows that
        // another test inserted.
        url = "jdbc:hsqldb:mem:ds_" + System.nanoTime();
        keepAlive = ConnectionFactory.createDatabase(DRIVER, url, "sa", "").createConnection();
        try (Statement stmt = keepAlive.createStatement()) {
            // East holds ids 1, 3 and 4 (amounts 10, 30, 40) and west holds only id 2 (amount 20);
            // the expected counts below come from these four rows.
            stmt.execute("CREATE TABLE SALES (id INT PRIMARY KEY, region VARCHAR(20), amount INT)");
            stmt.execute("INSERT INTO SALES VALUES (1, 'east', 10)");
            stmt.execute("INSERT INTO SALES VALUES (2, 'west', 20)");
            stmt.execute("INSERT INTO SALES VALUES (3, 'east', 30)");
            stmt.execute("INSERT INTO SALES VALUES (4, 'east', 40)");
        }
    }

    @After
    public void tearDown() throws Exception {
        try (Statement stmt = keepAlive.createStatement()) {
            stmt.execute("SHUTDOWN");
        }
        DBUtils.closeConnection(keepAlive);
    }

    /**
     * Builds a data set whose SQL has a quoted ${region} placeholder and a numeric ${min}
     * placeholder, with defaults of the given region and 0.
     */
    private DBTableData salesOf(String region) {
        DBTableData data = new DBTableData(ConnectionFactory.createDatabase(DRIVER, url, "sa", ""),
                "SELECT id, region, amount FROM SALES WHERE region = '${region}' AND amount >= ${min} ORDER BY id");
        // These stored values apply when the calculator passed to createDataModel holds no value
        // of the same name.
        data.setParameters(new ParameterProvider[]{new Parameter("region", region), new Parameter("min", 0)});
        return data;
    }

    @Test
    public void dataSetReturnsTheRowsItsParametersSelect() throws Exception {
        // The data set is read back from the config rather than used directly, so the assertions
        // also cover what the store keeps.
        TableDataConfig.getInstance().addTableData("sales", salesOf("west"));
        try {
            DBTableData stored = (DBTableData) TableDataConfig.getInstance().getTableData("sales");
            Calculator calculator = Calculator.createCalculator();
            calculator.set("region", "east");
            calculator.set("min", 20);
            // region east and min 20 select ids 3 and 4 (amounts 30 and 40), which gives 2 rows of
            // 3 columns.
            DataModel model = stored.createDataModel(calculator);
            assertEquals(2, model.getRowCount());
            assertEquals(3, model.getColumnCount());
            // HSQLDB reports unquoted column names in upper case, so the model names them ID,
            // REGION and AMOUNT.
            assertEquals(Arrays.asList("ID", "REGION", "AMOUNT"),
                    Arrays.asList(model.getColumnName(0), model.getColumnName(1), model.getColumnName(2)));
            assertEquals(3, model.getValueAt(0, 0));
            assertEquals("east", model.getValueAt(1, 1));
            assertEquals(40, model.getValueAt(1, 2));
            // Releasing frees the model's resources before the same data set creates another
            // model.
            model.release();

            // without values in the calculator the stored defaults apply
            DataModel west = stored.createDataModel(Calculator.createCalculator());
            // The defaults region west and min 0 apply, so only id 2 with amount 20 matches.
            assertEquals(1, west.getRowCount());
            assertEquals(20, west.getValueAt(0, 2));
            west.release();

            // a preview asks for a few rows only, or for the columns only
            DataModel limited = stored.createLimitDataModel(calculator, 1);
            // With east and min 20 the limit of 1 keeps only the first ordered row, id 3.
            assertEquals(1, limited.getRowCount());
            assertEquals(3, limited.getValueAt(0, 0));
            limited.release();
            // A row count of 0 gives the column names with no rows.
            DataModel columnsOnly = stored.createDataModel(calculator, 0);
            assertEquals(0, columnsOnly.getRowCount());
            assertEquals("AMOUNT", columnsOnly.getColumnName(2));
            columnsOnly.release();
        } finally {
            // Runs in finally so that a failed assertion still unregisters the name.
            TableDataConfig.getInstance().removeTableData("sales");
        }
    }

    @Test
    public void mapRunsTheSqlWithAParameterDefaultGivenAsAFormula() throws Exception {
        DBTableData data = new DBTableData(ConnectionFactory.createDatabase(DRIVER, url, "sa", ""),
                "SELECT region, amount FROM SALES WHERE amount > ${lim} ORDER BY id");
        // The default is a formula; 10+15 gives 25, so amount > 25 keeps the rows with 30 and 40.
        data.setParameters(new ParameterProvider[]{new Parameter("lim", new Formula("=10+15"))});
        TableDataConfig.getInstance().addTableData("salesF", data);
        try {
            Calculator calculator = Calculator.createCalculator();
            assertEquals(2, calculator.eval("ROWCOUNT(\"salesF\")"));
            // MAP takes the AMOUNT of the first row whose REGION is east; with the 25 threshold
            // that row is id 3, so 30.
            assertEquals(30, calculator.eval("MAP(\"east\",\"salesF\",\"REGION\",\"AMOUNT\")"));
        } finally {
            TableDataConfig.getInstance().removeTableData("salesF");
        }
    }

    @Test
    public void firstQueryOfADataSetWithoutStoredParametersTakesTheCalculatorsValues() throws Exception {
        DBTableData data = new DBTableData(ConnectionFactory.createDatabase(DRIVER, url, "sa", ""),
                "SELECT id FROM SALES WHERE amount >= ${min} ORDER BY id");
        Calculator calculator = Calculator.createCalculator();
        // The data set has no stored parameters, so min 25 comes from the calculator and selects
        // amounts 30 and 40.
        calculator.set("min", 25);
        DataModel model = data.createDataModel(calculator);
        assertEquals(2, model.getRowCount());
        model.release();
    }

    @Test
    public void parametersComeBackFromTheConfigStore() throws Exception {
        DBTableData data = salesOf("west");
        // This replaces both parameters that salesOf set, so min is gone and the store should keep
        // exactly region and f.
        data.setParameters(new ParameterProvider[]{new Parameter("region", "west"), new Parameter("f", new Formula("=1+2"))});
        TableDataConfig.getInstance().addTableData("sales", data);
        try {
            // null is passed in place of a calculator, so the stored providers are read as they
            // are.
            ParameterProvider[] stored = ((DBTableData) TableDataConfig.getInstance().getTableData("sales")).getParameters(null);
            assertEquals(2, stored.length);
            Map<String, Object> values = new HashMap<String, Object>();
            for (ParameterProvider parameter : stored) {
                values.put(parameter.getName(), parameter.getValue());
            }
            assertEquals("west", values.get("region"));
            // The formula comes back as a Formula equal to the one stored, not as its result 3.
            assertEquals(new Formula("=1+2"), values.get("f"));
        } finally {
            TableDataConfig.getInstance().removeTableData("sales");
        }
    }

    @Test
    public void databaseDictionaryKeepsItsColumnNamesThroughJson() throws Exception {
        // The dictionary names a connection and the SALES table; only its key and value column
        // names are checked after the JSON round trip.
        DatabaseDictionary dictionary = new DatabaseDictionary(new NameDatabaseConnection("hsql"), "SALES", -1, -1);
        dictionary.setKeyColumnName("REGION");
        dictionary.setValueColumnName("AMOUNT");
        DatabaseDictionary back = new DatabaseDictionary();
        back.parseJSON(dictionary.createJSON());
        assertEquals(Arrays.asList("REGION", "AMOUNT"), Arrays.asList(back.getKeyColumnName(), back.getValueColumnName()));
    }

    @Test
    public void namedConnectionNeedsALicence() {
        // The connection is added inside a config transaction, yet the lookup that follows returns
        // null, so the licence turned the name down.
        Configurations.update(new WorkerFacade(ConnectionConfig.class) {
            @Override
            public void run() {
                ConnectionConfig.getInstance().addConnection("hsql", ConnectionFactory.createDatabase(DRIVER, url, "sa", ""));
            }
        });
        assertNull(ConnectionConfig.getInstance().getConnection("hsql"));
        try {
            // The query against the refused name must fail, and the error must name the
            // connection.
            new DBTableData(new NameDatabaseConnection("hsql"), "SELECT id FROM SALES").createDataModel(Calculator.createCalculator()).getRowCount();
            fail("a data set ran on a connection the licence refused");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("hsql"));
        }
    }

    @Test
    public void badSqlAndUnreachableDatabasesGiveTableDataErrors() throws Exception {
        // createDataModel raises no error for the unknown column; the SQL only fails once rows are
        // read.
        DataModel bad = new DBTableData(ConnectionFactory.createDatabase(DRIVER, url, "sa", ""), "SELECT nope FROM SALES")
                .createDataModel(Calculator.createCalculator());
        try {
            bad.getRowCount();
            fail("bad SQL gave rows");
        } catch (TableDataException expected) {
        }

        // rows are read as they are asked for; the cursor stays open in between
        DataModel model = salesOf("east").createDataModel(Calculator.createCalculator());
        // Reading the first value opens the cursor, so the insert below comes after the query
        // started.
        assertEquals(1, model.getValueAt(0, 0));
        try (Statement stmt = keepAlive.createStatement()) {
            stmt.execute("INSERT INTO SALES VALUES (5, 'east', 50)");
        }
        model.release();
        // Release drops the read rows, so the count re-runs the query and sees east ids 1, 3, 4
        // and the new 5.
        assertEquals("after release the query runs again", 4, model.getRowCount());

        // ifexists=true makes HSQLDB refuse to create a missing database, so opening this
        // connection fails when the model is first read.
        DataModel unreachable = new DBTableData(ConnectionFactory.createDatabase(DRIVER,
                "jdbc:hsqldb:mem:absent_" + System.nanoTime() + ";ifexists=true", "sa", ""), "SELECT 1 FROM SALES")
                .createDataModel(Calculator.createCalculator());
        try {
            unreachable.getColumnCount();
            fail("a data set read from a database that cannot be opened");
        } catch (TableDataException expected) {
        }
    }

    @Test
    public void dataSetKeepsConnectionQueryAndParametersInATemplatesXml() throws Exception {
        // the XML description TopModule registers on start
        StableFactory.registerXMLDescription("Parameter", new Parameter());
        DBTableData data = salesOf("west");
        // A non-default memory row limit, so the read-back object shows that the value came from
        // the XML.
        data.setMaxMemRowCount(100);
        String xml = GeneralXMLTools.writeXMLableAsString(data);
        DBTableData back = (DBTableData) GeneralXMLTools.readXMLable(XMLableReader.createXMLableReader(xml));
        // The query, the connection and the row limit all come back from the XML.
        assertEquals(data.getQuery(), back.getQuery());
        assertEquals(data.getDatabase(), back.getDatabase());
        assertEquals(100, back.getMaxMemRowCount());
        DataModel model = back.createDataModel(Calculator.createCalculator());
        // The stored default region west survives the XML round trip and selects only id 2.
        assertEquals(1, model.getRowCount());
        assertEquals("west", model.getValueAt(0, 1));
        model.release();
    }

    @Test
    public void treeDataSetKeepsConnectionQueryAndParametersInATemplatesXml() throws Exception {
        // the XML description TopModule registers on start
        StableFactory.registerXMLDescription("Parameter", new Parameter());
        // A tree data set built on the connection and query directly, with no named source data
        // set.
        RecursionTableData tree = new RecursionTableData();
        tree.setCon(ConnectionFactory.createDatabase(DRIVER, url, "sa", ""));
        // For east this yields ids 1, 3 and 4 with pid 0, 2 and 3.
        tree.setQuery("SELECT id, id - 1 AS pid FROM SALES WHERE region = '${region}' ORDER BY id");
        tree.setParameters(new ParameterProvider[]{new Parameter("region", "east")});
        tree.setMarkFieldName("ID");
        tree.setParentmarkFieldName("PID");
        String xml = GeneralXMLTools.writeXMLableAsString(tree);
        RecursionTableData back = (RecursionTableData) GeneralXMLTools.readXMLable(XMLableReader.createXMLableReader(xml));
        DataModel model = back.createDataModel(Calculator.createCalculator());
        assertEquals(3, model.getRowCount());
        // Row 2 is id 4; its parent 3 has parent 2, which is not among the rows, so the chain ends
        // there and the level columns after ID and PID hold "3" then "4".
        assertEquals(Arrays.asList("3", "4"), Arrays.asList(model.getValueAt(2, 2), model.getValueAt(2, 3)));
        model.release();
    }
}
