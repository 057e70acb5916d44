/*
 * Each test gets its own in-memory HSQLDB through ConnectionFactory, and the test's connection
 * shuts it down afterwards. The first test checks that the dialect picked from the connection is
 * the one picked by driver name. It then builds FR_T_DIALECT through UserTable, inserts three rows
 * while reading back their generated ids, and runs the dialect's paging, count, column and
 * table-listing SQL against them. The second test tells a unique violation apart from another
 * constraint error. The third writes a JDBC connection to XML and reads it back.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.JdbcOperator;
import com.fr.data.dao.UniqueKey;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 方言在内置 HSQLDB 上的工作: 按连接选方言, 建表、自增主键、分页、列信息与唯一约束异常的判断;
 * 以及 ConnectionFactory 给出的 JDBC 数据连接能连上、能按 XML 存取
 */
public class DialectTest {

    /**
     * Driver class of the bundled HSQLDB, used both to open connections and to look the dialect up
     * by driver.
     */
    private static final String DRIVER = "com.fr.third.org.hsqldb.jdbcDriver";

    private String url;

    private Connection conn;

    @Before
    public void setUp() throws Exception {
        // A nanoTime suffix keeps databases of separate tests apart.
        url = "jdbc:hsqldb:mem:dialect_" + System.nanoTime();
        conn = ConnectionFactory.createDatabase(DRIVER, url, "sa", "").createConnection();
    }

    @After
    public void tearDown() throws Exception {
        // SHUTDOWN has to go through the still-open connection before DBUtils closes it.
        try (Statement stmt = conn.createStatement()) {
            stmt.execute("SHUTDOWN");
        }
        DBUtils.closeConnection(conn);
    }

    @Test
    public void testHSQLDialectCreatesTableFetchesIdentityAndPages() throws Exception {
        Dialect dialect = DialectFactory.generateDialect(conn);
        assertTrue(dialect instanceof HSQLDialect);
        // assertSame requires the very same dialect object from both lookups, not just one of the
        // same class.
        assertSame(dialect, DialectFactory.try2GenerateDialectByDriver(DRIVER));
        // Quartz 加载这个类作为数据库代理
        Class.forName(dialect.quartzDelegateClass());

        UserTable table = new UserTable();
        table.createTable(conn);
        assertTrue(table.checkExist(conn));

        // The expected id is derived from the name: 'a' gives 'a' - 'a' + 1 = 1, 'b' gives 2, 'c'
        // gives 3; the long cast makes the expected value a Long, to match the returned key
        // object.
        for (String name : new String[]{"a", "b", "c"}) {
            Insert insert = new Insert(table.getTable(), dialect);
            insert.addColumn("name", Types.VARCHAR, name);
            Object id = JdbcOperator.execute(conn, dialect, insert, true, false);
            assertEquals((long) (name.charAt(0) - 'a' + 1), id);
        }

        String query = "SELECT * FROM FR_T_DIALECT ORDER BY id";
        // With rows a, b, c ordered by id, the range (1, 2) must yield b and c, while the limit
        // (0, 2) yields the first two, a and b.
        assertEquals(Arrays.asList("b", "c"), names(dialect.getRowRangeSql(query, 1, 2, new String[]{"name"})));
        assertEquals(Arrays.asList("a", "b"), names(dialect.getLimitString(query, 0, 2)));
        // The count SQL built around the query must return one row holding 3.
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(dialect.getCountSql(query))) {
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
        }

        // Names come back upper-case as HSQLDB stores unquoted identifiers, in the order
        // initColumns adds them.
        assertArrayEquals(new String[]{"ID", "NAME"}, DBUtils.checkInColumnNames(conn, dialect, "FR_T_DIALECT"));
        boolean listed = false;
        // PUBLIC is HSQLDB's default schema; listed becomes true once any returned table carries
        // the name.
        for (TableProcedure procedure : dialect.getTableProcedure(conn, "PUBLIC", false)) {
            listed |= "FR_T_DIALECT".equals(procedure.getName());
        }
        assertTrue(listed);
    }

    @Test
    public void testUniqueViolationIsToldApartFromOtherConstraintErrors() throws Exception {
        Dialect dialect = DialectFactory.generateDialect(conn);
        new UserTable().createTable(conn);
        try (Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("INSERT INTO FR_T_DIALECT (name) VALUES ('a')");
            try {
                // Repeats name 'a', clashing with the unique key that UserTable puts on name.
                stmt.executeUpdate("INSERT INTO FR_T_DIALECT (name) VALUES ('a')");
                fail("duplicate name inserted");
            } catch (SQLException e) {
                assertTrue(dialect.isUniqueViolationException(e));
            }
            try {
                // Only id is given, so name is left empty; the insert must fail, and with an error
                // that is not counted as a unique violation.
                stmt.executeUpdate("INSERT INTO FR_T_DIALECT (id) VALUES (9)");
                fail("null name inserted");
            } catch (SQLException e) {
                assertFalse(dialect.isUniqueViolationException(e));
            }
        }
    }

    @Test
    public void testJDBCConnectionSurvivesXMLRoundTrip() throws Exception {
        // The password "secret" is chosen so the XML can be searched for it.
        JDBCDatabaseConnection written = (JDBCDatabaseConnection) ConnectionFactory.createDatabase(DRIVER, url, "sa", "secret");
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out, false);
        TableDataXmlUtils.writeXMLConnection(writer, written);
        writer.flush();
        String xml = out.toString();
        // The XML must not hold the password as plain text, yet reading it back restores "secret",
        // so it is stored in some other form.
        assertFalse(xml.contains("secret"));

        XMLableReader reader = XMLableReader.createXMLableReader(xml);
        com.fr.data.impl.Connection read = TableDataXmlUtils.readXMLConnection(reader);
        assertEquals(written, read);
        assertEquals("secret", ((JDBCDatabaseConnection) read).getPassword());
    }

    /**
     * Runs sql on the test connection and collects the name column of every row, in result order.
     */
    private List<String> names(String sql) throws SQLException {
        List<String> list = new ArrayList<String>();
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
        }
        return list;
    }

    /**
     * 自增主键 id 与唯一的 name
     */
    private static class UserTable extends AbstractTableObject {

        /**
         * name is built first but added after id, which gives the column order ID, NAME that the
         * column-name check expects.
         */
        @Override
        protected void initColumns() {
            Column name = new Column("name", Types.VARCHAR, new ColumnSize(50), null, false, false, false);
            addColumn(new Column("id", Types.BIGINT, new ColumnSize(0), null, false, true, true));
            addColumn(name);
            UniqueKey key = new UniqueKey();
            key.addColumn(name);
            addUniqueKey(key);
        }

        @Override
        public Table getTable() {
            // Raw SQL in the tests uses this same name, FR_T_DIALECT.
            return new Table("FR_T_DIALECT");
        }
    }
}
