/*
 * Checks that configurations written through transactions are kept in FineDB, the embedded HSQLDB
 * of a temporary workspace. setUp reads and saves the static WorkContext fields and the locale by
 * reflection, then checks in a SimpleWork on a new temporary directory. tearDown shuts the
 * modules, closes the database and puts every saved value back. Most tests call start() to boot
 * the module tree from cfg-test-startup.xml and write through Configurations.update. They then
 * shut down, close the database so its files are released, and start again so that values must be
 * read back from disk. Some tests read or write fine_conf_entity rows directly over JDBC, always
 * ending with SHUTDOWN.
 */
package com.fr.config;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.data.impl.ArrayTableData;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameTableData;
import com.fr.file.FunctionConfig;
import com.fr.file.TableDataConfig;
import com.fr.stable.StableUtils;
import com.fr.stable.script.FunctionDef;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.FineLifecycleFatalError;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerFacade;
import com.fr.workspace.WorkContext;
import com.fr.workspace.simple.SimpleWork;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Configurations kept in FineDB: the embedded HSQLDB of a temp workspace, started by the program's
 * own base-db and config modules.
 */
public class ConfigOnFineDBTest {

    /**
     * Static fields of WorkContext, read and written with a null target; they are saved before
     * each test and restored after it.
     */
    private static final String[] WORK_CONTEXT_FIELDS = {"current", "factory", "connector", "resource"};

    private File dir;
    /**
     * Indexed in parallel with WORK_CONTEXT_FIELDS: slot i holds the value of field i.
     */
    private final Object[] oldWorkContext = new Object[WORK_CONTEXT_FIELDS.length];
    private Locale oldLocale;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own new workspace directory, which tearDown deletes.
        dir = Files.createTempDirectory("cfg-finedb").toFile();
        for (int i = 0; i < WORK_CONTEXT_FIELDS.length; i++) {
            oldWorkContext[i] = workContextField(WORK_CONTEXT_FIELDS[i]).get(null);
        }
        oldLocale = GeneralContext.getLocale();
        // The check-in comes after the saves, so the saved values are the ones in place before
        // this test's workspace.
        SimpleWork.checkIn(dir.getAbsolutePath());
    }

    @After
    public void tearDown() throws Exception {
        // Modules stop before the database is shut, and the database is shut before deleteFile
        // removes its files.
        ModuleContext.shutdown();
        closeDatabase();
        SimpleWork.checkOut();
        GeneralContext.setLocale(oldLocale);
        // checkOut leaves the workspace switched to: put back what was there before
        for (int i = 0; i < WORK_CONTEXT_FIELDS.length; i++) {
            workContextField(WORK_CONTEXT_FIELDS[i]).set(null, oldWorkContext[i]);
        }
        StableUtils.deleteFile(dir);
    }

    @Test
    public void emailConfigSurvivesRestartOfConfigLayer() throws Exception {
        start();
        // "25" is the port before anything has been stored.
        assertEquals("25", EmailServerConfig.getInstance().getPort());
        // update returns true once the transaction has committed.
        assertTrue(Configurations.update(new WorkerFacade(EmailServerConfig.class) {
            @Override
            public void run() {
                EmailServerConfig.getInstance().setMailHost("127.0.0.1");
                EmailServerConfig.getInstance().setPort("2525");
            }
        }));
        // a second transaction rewrites a row already stored
        assertTrue(Configurations.update(new WorkerFacade(EmailServerConfig.class) {
            @Override
            public void run() {
                EmailServerConfig.getInstance().setPort("2526");
            }
        }));
        // Without a db.properties file, the database is created under embed/finedb of the
        // workspace.
        assertTrue(new File(dir, "embed/finedb").isDirectory());
        ModuleContext.shutdown();
        // the row is in the database files: read it with plain JDBC, then close the database so
        // that the next start opens it again from disk
        assertEquals("2526", storedValue("EmailServerConfig.port"));

        // After the restart, the mail host from the first transaction and the port from the second
        // must both be read back.
        start();
        EmailServerConfig config = EmailServerConfig.getInstance();
        assertEquals("127.0.0.1", config.getMailHost());
        assertEquals("2526", config.getPort());
    }

    @Test
    public void styleOfServerPreferenceSurvivesRestartAsXml() throws Exception {
        start();
        assertTrue(Configurations.update(new WorkerFacade(ServerPreferenceConfig.class) {
            @Override
            public void run() {
                // A border of 3 in red plus a 45° rotation, so that all three values can be
                // checked after the restart.
                ServerPreferenceConfig.getInstance().putStyle("cfg-red-top",
                        Style.DEFAULT_STYLE.deriveBorderTop(3, Color.RED).deriveRotation(45));
            }
        }));
        // Shutdown alone leaves the file database open; closeDatabase ends it so the next start
        // reads from disk.
        ModuleContext.shutdown();
        closeDatabase();

        start();
        Style style = ServerPreferenceConfig.getInstance().getStyle("cfg-red-top");
        assertNotNull(style);
        assertEquals(3, style.getBorderTop());
        assertEquals(Color.RED, style.getBorderTopColor());
        assertEquals(45, style.getRotation());
    }

    @Test
    public void styleMapSetToNullIsGoneAfterRestart() throws Exception {
        start();
        assertTrue(Configurations.update(new WorkerFacade(ServerPreferenceConfig.class) {
            @Override
            public void run() {
                ServerPreferenceConfig.getInstance().putStyle("cfg-red-top", Style.DEFAULT_STYLE.deriveRotation(45));
            }
        }));
        assertTrue(Configurations.update(new WorkerFacade(ServerPreferenceConfig.class) {
            @Override
            public void run() {
                // A separate transaction sets the whole map to null; after the restart, the style
                // put earlier must not come back.
                ServerPreferenceConfig.getInstance().setStyleMap(null);
            }
        }));
        ModuleContext.shutdown();
        closeDatabase();

        start();
        assertNull(ServerPreferenceConfig.getInstance().getStyle("cfg-red-top"));
    }

    @Test
    public void listsMapsAndObjectsOfServerPreferenceSurviveRestart() throws Exception {
        start();
        assertTrue(Configurations.update(new WorkerFacade(ServerPreferenceConfig.class) {
            @Override
            public void run() {
                ServerPreferenceConfig config = ServerPreferenceConfig.getInstance();
                // The comma-separated addresses come back as a list of two.
                config.setMailAddress4log("a@127.0.0.1,b@127.0.0.1");
                config.setFlexibleValue("cfg-key", "v1");
                // Setting the same key twice keeps both values in order, so the restart reads v1
                // and v2.
                config.setFlexibleValue("cfg-key", "v2");
                // As the checks below show, the arguments are the clean rate 7, auto-clean on, and
                // last clean time 123456789.
                config.setLogCleanAttr(new FRLogCleanAttr(7, true, 123456789L));
                config.setFirstDayOfWeek(DayOfWeek.MONDAY);
            }
        }));
        ModuleContext.shutdown();
        closeDatabase();

        start();
        ServerPreferenceConfig config = ServerPreferenceConfig.getInstance();
        assertEquals(java.util.Arrays.asList("a@127.0.0.1", "b@127.0.0.1"), config.getMailAddress4log().toList());
        assertEquals(java.util.Arrays.asList("v1", "v2"), java.util.Arrays.asList(config.getFlexibleValues("cfg-key")));
        assertEquals(7, config.getLogCleanAttr().getFrLogCleanRate());
        assertTrue(config.getLogCleanAttr().isAutoClean());
        assertEquals(123456789L, config.getLogCleanAttr().getLastCleanTime());
        assertEquals(DayOfWeek.MONDAY, config.getFirstDayOfWeek());
    }

    @Test
    public void mapOfInterfaceValuesKeepsItsClassesAcrossTransactionsAndRestart() throws Exception {
        start();
        assertTrue(Configurations.update(new WorkerFacade(TableDataConfig.class) {
            @Override
            public void run() {
                // Two transactions: the first adds t1, and the second adds t2 and renames t1 to
                // t0.
                TableDataConfig.getInstance().addTableData("t1", new NameTableData("first"));
            }
        }));
        assertTrue(Configurations.update(new WorkerFacade(TableDataConfig.class) {
            @Override
            public void run() {
                TableDataConfig.getInstance().addTableData("t2", new ArrayTableData(new String[]{"col"}, new Object[][]{{"v"}}));
                TableDataConfig.getInstance().renameTableData("t1", "t0");
            }
        }));
        ModuleContext.shutdown();
        closeDatabase();

        start();
        TableDataConfig config = TableDataConfig.getInstance();
        // Names must come back as t0 then t2, and the casts below check that each entry keeps its
        // own class.
        assertEquals(java.util.Arrays.asList("t0", "t2"), new java.util.ArrayList<String>(config.getTableDatas().keySet()));
        assertEquals("first", ((NameTableData) config.getTableData("t0")).getName());
        // its own list and xml values are stored under the entry
        DataModel model = ((ArrayTableData) config.getTableData("t2")).createDataModel(null);
        assertEquals("col", model.getColumnName(0));
        assertEquals("v", model.getValueAt(0, 0));
    }

    @Test
    public void tableDataAddedAndRemovedInOneTransactionIsNotStored() throws Exception {
        start();
        assertTrue(Configurations.update(new WorkerFacade(TableDataConfig.class) {
            @Override
            public void run() {
                // Adding and removing in one transaction leaves nothing to store, so nothing is
                // found after the restart.
                TableDataConfig.getInstance().addTableData("t1", new NameTableData("first"));
                TableDataConfig.getInstance().removeTableData("t1");
            }
        }));
        ModuleContext.shutdown();
        closeDatabase();

        start();
        assertNull(TableDataConfig.getInstance().getTableData("t1"));
    }

    @Test
    public void renamedDBTableDataKeepsItsXmlValuesAtOnceAndAfterRestart() throws Exception {
        final String driver = "com.fr.third.org.hsqldb.jdbcDriver";
        // nanoTime makes the in-memory database name unique, so runs do not share tables.
        final String url = "jdbc:hsqldb:mem:cfg_" + System.nanoTime();
        // This connection creates and fills the table; the finally block shuts the in-memory
        // database down and closes it.
        Connection keepAlive = ConnectionFactory.createDatabase(driver, url, "sa", "").createConnection();
        try {
            keepAlive.createStatement().execute("CREATE TABLE BAR (id INT PRIMARY KEY, region VARCHAR(20))");
            // Two of the three rows are 'east', so the query with region = east returns 2 rows.
            keepAlive.createStatement().execute("INSERT INTO BAR VALUES (1, 'east'), (2, 'west'), (3, 'east')");
            start();
            assertTrue(Configurations.update(new WorkerFacade(TableDataConfig.class) {
                @Override
                public void run() {
                    DBTableData data = new DBTableData(ConnectionFactory.createDatabase(driver, url, "sa", ""),
                            "SELECT id FROM BAR WHERE region = '${region}'");
                    data.setParameters(new ParameterProvider[]{new Parameter("region", "east"), new Parameter("f", new Formula("=1+2"))});
                    TableDataConfig.getInstance().addTableData("bar_old", data);
                }
            }));
            assertTrue(Configurations.update(new WorkerFacade(TableDataConfig.class) {
                @Override
                public void run() {
                    TableDataConfig.getInstance().renameTableData("bar_old", "bar_new");
                }
            }));
            // Checked once right after the rename and again after the restart, so both the
            // in-memory state and the stored state must hold the SQL and parameters.
            assertRenamedBarKeepsRowsAndFormula();
            ModuleContext.shutdown();
            closeDatabase();

            start();
            assertRenamedBarKeepsRowsAndFormula();
        } finally {
            keepAlive.createStatement().execute("SHUTDOWN");
            keepAlive.close();
        }
    }

    /**
     * Reads "bar_new", runs its query and expects 2 rows (ids 1 and 3). It then collects the
     * parameters by name and expects "f" to still be the formula =1+2, not a computed value.
     */
    private static void assertRenamedBarKeepsRowsAndFormula() throws Exception {
        DBTableData bar = (DBTableData) TableDataConfig.getInstance().getTableData("bar_new");
        DataModel model = bar.createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getRowCount());
        // The model is released once its row count has been read.
        model.release();
        java.util.Map<String, Object> values = new java.util.HashMap<String, Object>();
        for (ParameterProvider parameter : bar.getParameters(null)) {
            values.put(parameter.getName(), parameter.getValue());
        }
        assertEquals(new Formula("=1+2"), values.get("f"));
    }

    @Test
    public void serverLanguageStoredInFineDBIsAppliedWhenConfigIsReady() throws Exception {
        // The first start creates the tables; after the shutdown, a row is inserted as if it had
        // been stored earlier.
        start();
        ModuleContext.shutdown();
        try (Connection c = DriverManager.getConnection(url(), "sa", "");
             PreparedStatement ps = c.prepareStatement("insert into fine_conf_entity (id, value) values (?, ?)")) {
            // Rows are keyed as Class.property, as in the other JDBC checks here.
            ps.setString(1, "LanguageConfig.locale");
            ps.setString(2, "en_US");
            ps.executeUpdate();
            // SHUTDOWN releases the database files so that the next start reopens them.
            c.createStatement().execute("SHUTDOWN");
        }
        // The locale is set to CHINA so that only the stored en_US value can explain US after the
        // start.
        GeneralContext.setLocale(Locale.CHINA);
        start();
        assertEquals(Locale.US, GeneralContext.getLocale());
    }

    @Test
    public void xmlMapOfAnyXMLableKeepsClassesAcrossTransactionsAndRestart() throws Exception {
        start();
        assertTrue(Configurations.update(new WorkerFacade(ChartPreStyleServerManager.class) {
            @Override
            public void run() {
                // The keys differ in one character; the second transaction overwrites only s_1,
                // and sx1 must keep rotation 2.
                ChartPreStyleServerManager.getInstance().putPreStyle("s_1", styles("a", 1));
                ChartPreStyleServerManager.getInstance().putPreStyle("sx1", styles("b", 2));
            }
        }));
        assertTrue(Configurations.update(new WorkerFacade(ChartPreStyleServerManager.class) {
            @Override
            public void run() {
                ChartPreStyleServerManager.getInstance().putPreStyle("s_1", styles("c", 3));
            }
        }));
        ModuleContext.shutdown();
        closeDatabase();

        start();
        ChartPreStyleServerManager manager = ChartPreStyleServerManager.getInstance();
        // Rotation 3 comes from style "c", so the later put replaced the first value of s_1.
        assertEquals(3, ((StyleMap) manager.getPreStyle("s_1")).getAllStyles().get("c").getRotation());
        assertEquals(2, ((StyleMap) manager.getPreStyle("sx1")).getAllStyles().get("b").getRotation());
    }

    @Test
    public void collectionOfObjectsGrowsAcrossTransactionsAndSurvivesRestart() throws Exception {
        start();
        assertTrue(Configurations.update(new WorkerFacade(FunctionConfig.class) {
            @Override
            public void run() {
                // Three functions are added in one transaction and a fourth in another, so all
                // four must be kept.
                FunctionConfig.getInstance().addFunctionDef(new FunctionDef("F1", "one", "com.example.F1"));
                FunctionConfig.getInstance().addFunctionDef(new FunctionDef("F2", "two", "com.example.F2"));
                FunctionConfig.getInstance().addFunctionDef(new FunctionDef("F3", "three", "com.example.F3"));
            }
        }));
        assertTrue(Configurations.update(new WorkerFacade(FunctionConfig.class) {
            @Override
            public void run() {
                FunctionConfig.getInstance().addFunctionDef(new FunctionDef("F0", "zero", "com.example.F0"));
            }
        }));
        ModuleContext.shutdown();
        closeDatabase();

        start();
        FunctionConfig config = FunctionConfig.getInstance();
        // the collection is not an ordered one: only its members are kept
        java.util.Set<String> stored = new java.util.HashSet<String>();
        for (int i = 0; i < config.getFunctionDefCount(); i++) {
            FunctionDef def = config.getFunctionDef(i);
            // Name, description and class are joined so that one string compares a whole
            // definition.
            stored.add(def.getName() + "|" + def.getDescription() + "|" + def.getClassName());
        }
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("F1|one|com.example.F1", "F2|two|com.example.F2",
                "F3|three|com.example.F3", "F0|zero|com.example.F0")), stored);
    }

    @Test
    public void dbPropertiesOfTheWorkspaceChooseTheDatabase() throws Exception {
        File other = new File(dir, "other/db");
        // Backslashes become forward slashes so that a Windows path still forms a valid URL. The
        // extra key and value are written alongside the URL.
        DbPropertiesFile.write(dir, "jdbc:hsqldb:file:" + other.getAbsolutePath().replace("\\", "/"),
                "hibernate.default_schema", "PUBLIC");
        start();
        assertTrue(Configurations.update(new WorkerFacade(EmailServerConfig.class) {
            @Override
            public void run() {
                EmailServerConfig.getInstance().setUser("cfg");
            }
        }));
        ModuleContext.shutdown();
        // HSQLDB writes db.properties next to a file database named db, so this file shows the
        // database under other/ was used; embed/finedb must not exist.
        assertTrue(new File(dir, "other/db.properties").exists());
        assertTrue(!new File(dir, "embed/finedb").exists());
        // The stored row is read straight from the chosen database, which is then shut down so
        // that its files are released.
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + other.getAbsolutePath(), "sa", "");
             PreparedStatement ps = c.prepareStatement("select value from fine_conf_entity where id = ?")) {
            ps.setString(1, "EmailServerConfig.user");
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("cfg", rs.getString(1));
            }
            c.createStatement().execute("SHUTDOWN");
        }
    }

    @Test
    public void unreachableDatabaseStopsStartupWithAFatalError() throws Exception {
        // A URL with no driver behind it and a driver class that does not exist make the database
        // unreachable.
        DbPropertiesFile.write(dir, "jdbc:nosuch:db", "hibernate.connection.driver_class", "org.example.NoSuchDriver");
        Module root = ModuleContext.parseRoot("cfg-test-startup.xml");
        try {
            root.start();
            fail();
        } catch (FineLifecycleFatalError e) {
            // The start fails with a FINEDB fatal error, leaving the root not running and no
            // database context.
            assertEquals(ErrorType.FINEDB, e.getErrorType());
        }
        assertFalse(root.isRunning());
        assertNull(BaseDBEnv.getDBContext());

        // a stop after the failed start still runs, and forgets the options read: once the file
        // is gone, the next start uses the embedded database
        ModuleContext.shutdown();
        // This is the file that DbPropertiesFile.write created; once it is deleted, the start
        // falls back to embed/finedb.
        assertTrue(new File(dir, "config/db.properties").delete());
        start();
        assertNotNull(BaseDBEnv.getDBContext());
        assertTrue(new File(dir, "embed/finedb").isDirectory());
    }

    @Test
    public void valuesReadBeforeARestartDoNotOutliveTheDatabaseTheyCameFrom() throws Exception {
        start();
        assertTrue(Configurations.update(new WorkerFacade(EmailServerConfig.class) {
            @Override
            public void run() {
                EmailServerConfig.getInstance().setPort("2525");
            }
        }));
        assertEquals("2525", EmailServerConfig.getInstance().getPort());
        ModuleContext.shutdown();
        closeDatabase();
        // The embedded database is deleted only after closeDatabase has released its files.
        StableUtils.deleteFile(new File(dir, "embed"));

        // the next start opens a fresh FineDB, where nothing is stored: the default is read
        start();
        // The fresh database holds no row, so the port is back to the default "25" and not the
        // 2525 read before the restart.
        assertEquals("25", EmailServerConfig.getInstance().getPort());
    }

    @Test
    public void failedAttemptIsRolledBackAndRetried() {
        start();
        final int[] attempts = {0};
        assertTrue(Configurations.update(new WorkerFacade(EmailServerConfig.class) {
            @Override
            public void run() {
                // The counter is kept in an array because the anonymous class can only capture
                // final locals.
                attempts[0]++;
                if (attempts[0] == 1) {
                    EmailServerConfig.getInstance().setUser("half-done");
                    // The first attempt writes the user and then fails; update runs the work again
                    // and still returns true.
                    throw new IllegalStateException("first attempt fails");
                }
                EmailServerConfig.getInstance().setMailHost("retried");
            }
        }));
        assertEquals(2, attempts[0]);
        // Dropping the in-memory instances makes getInstance load again from what was stored.
        ConfigContext.destroyAllConfig();
        EmailServerConfig config = EmailServerConfig.getInstance();
        assertEquals("retried", config.getMailHost());
        // The user written by the failed attempt was rolled back, so it reads as the empty
        // default.
        assertEquals("", config.getUser());
    }

    /**
     * Fails in its first initialize only. The static `attempts` counts calls across instances, and
     * `seenInInitialize` records what the lookup of its own class returns during initialize.
     */
    public static class FailsToInitializeOnce extends DefaultConfiguration {
        static int attempts;
        Configuration seenInInitialize;

        @Override
        public void initialize() {
            seenInInitialize = ConfigContext.getConfigInstance(FailsToInitializeOnce.class);
            if (++attempts == 1) {
                throw new IllegalStateException("first initialize fails");
            }
        }
    }

    @Test
    public void configurationWhoseInitializeFailedIsNotKeptButMadeAgain() {
        try {
            // This test starts no modules; ConfigContext builds the instance on its own.
            ConfigContext.getConfigInstance(FailsToInitializeOnce.class);
            fail("initialize should have failed");
        } catch (IllegalStateException expected) {
        }
        // The failed instance is not kept: this lookup runs initialize again (attempt 2) and
        // succeeds.
        FailsToInitializeOnce config = ConfigContext.getConfigInstance(FailsToInitializeOnce.class);
        assertEquals(2, FailsToInitializeOnce.attempts);
        // initialize asking for its own class gets the instance it runs on
        assertSame(config, config.seenInInitialize);
    }

    /**
     * One named style per map, with the rotation marking which put was stored.
     */
    private static StyleMap styles(String name, int rotation) {
        StyleMap map = new StyleMap();
        map.put(name, Style.DEFAULT_STYLE.deriveRotation(rotation));
        return map;
    }

    /**
     * Parses and starts the module tree each time it is called; this is used both for the first
     * start and for each restart after a shutdown.
     */
    private static void start() {
        Module root = ModuleContext.parseRoot("cfg-test-startup.xml");
        assertNotNull(root);
        root.start();
    }

    /**
     * Path of the embedded file database in the workspace.
     */
    private String url() {
        return "jdbc:hsqldb:file:" + new File(dir, "embed/finedb/db").getAbsolutePath();
    }

    /**
     * Returns the stored value of a row, or null when there is none. It shuts the database down
     * before returning so that its files are free for the next start.
     */
    private String storedValue(String id) throws Exception {
        try (Connection c = DriverManager.getConnection(url(), "sa", "");
             PreparedStatement ps = c.prepareStatement("select value from fine_conf_entity where id = ?")) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                String value = rs.next() ? rs.getString(1) : null;
                c.createStatement().execute("SHUTDOWN");
                return value;
            }
        }
    }

    private void closeDatabase() throws Exception {
        // HSQLDB keeps db.properties beside a file database, so no file means there is nothing to
        // close.
        if (new File(dir, "embed/finedb/db.properties").exists()) {
            // ifexists=true stops the connection from creating a new empty database when none is
            // there.
            try (Connection c = DriverManager.getConnection(url() + ";ifexists=true", "sa", "")) {
                c.createStatement().execute("SHUTDOWN");
            }
        }
    }

    private static Field workContextField(String name) throws Exception {
        // The fields are private, so setAccessible is needed before get and set.
        Field f = WorkContext.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
