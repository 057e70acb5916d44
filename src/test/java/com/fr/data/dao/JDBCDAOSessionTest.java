/*
 * Builds a JDBCDataAccessObjectOperator from properties that map Person to a table with key id and
 * columns name and age, on a fresh in-memory HSQLDB. checkTables creates the table before any
 * session uses it. The first test walks one object through save, load, update and delete. The
 * second checks transaction rules and how the session answers a unique clash, saveOrUpdate, and
 * deletes or saves it must refuse. Both tests run on the single table left by setUp, and each
 * starts from an empty database.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.ConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The legacy DAO on the bundled HSQLDB: an operator made from mapping properties creates the
 * object's table, and its sessions save, load, update and delete objects, in and out of transactions.
 */
public class JDBCDAOSessionTest {

    /**
     * Driver class of the bundled HSQLDB.
     */
    private static final String DRIVER = "com.fr.third.org.hsqldb.jdbcDriver";

    /**
     * Connection opened in setUp and used in tearDown to send SHUTDOWN to the in-memory database.
     */
    private java.sql.Connection keepAlive;
    private JDBCDataAccessObjectOperator operator;

    @Before
    public void setUp() throws Exception {
        final com.fr.data.impl.Connection database = ConnectionFactory.createDatabase(DRIVER,
                "jdbc:hsqldb:mem:dao_" + System.nanoTime(), "sa", "");
        keepAlive = database.createConnection();
        operator = DatabaseManagerFactory.createJDBCDAOManager(new DatabaseAccessObjectProperties() {
            @Override
            public ObjectTableMapper[] getAllObjTableMappers() {
                // The final array names name as a column group; transactionsAndRefusals expects
                // two saves with the same name to clash.
                return new ObjectTableMapper[]{new ObjectTableMapper(Person.class, new FieldColumnMapper[]{
                        new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                        new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
                        new CommonFieldColumnMapper("age", Types.INTEGER, new ColumnSize(10))
                }, new String[][]{{"name"}})};
            }

            @Override
            public com.fr.data.impl.Connection createDatabaseConnection() {
                // Hands out the same connection object that setUp made, so the operator works on
                // the database keepAlive is open on.
                return database;
            }
        });
        // Has to run before any session, since the mapped table does not exist until then.
        operator.checkTables();
    }

    @After
    public void tearDown() throws Exception {
        try (Statement stmt = keepAlive.createStatement()) {
            stmt.execute("SHUTDOWN");
        }
        DBUtils.closeConnection(keepAlive);
    }

    @Test
    public void sessionSavesLoadsUpdatesAndDeletesAnObject() throws Exception {
        DataAccessObjectSession session = operator.startSession();
        Person ann = new Person("ann", 30);
        session.beginTransaction();
        // save returns the generated key and also writes it into ann, which the next asserts
        // check.
        long id = session.save(ann);
        session.commit();
        session.closeTransaction();
        assertTrue(id > 0);
        assertEquals("the generated key is written back", id, ann.getId());

        // load looks the row up by primary key and returns an Object, hence the cast.
        Person loaded = (Person) session.load(Person.class, id);
        assertEquals("ann", loaded.name);
        assertEquals(30, loaded.age);
        assertEquals(id, loaded.getId());

        ann.age = 31;
        // update finds the row through ann's id; age goes from 30 to 31 and a fresh load must show
        // it.
        assertTrue(session.update(ann));
        assertEquals(31, ((Person) session.load(Person.class, id)).age);
        assertEquals(1, session.listByFieldValue(Person.class, "name", "ann").size());

        session.delete(ann);
        // After delete, load of the same id returns null and list finds no rows.
        assertNull(session.load(Person.class, id));
        assertEquals(0, session.list(Person.class).size());
    }

    @Test
    public void transactionsAndRefusals() throws Exception {
        DataAccessObjectSession session = operator.startSession();
        // a rolled back save leaves nothing
        session.beginTransaction();
        session.save(new Person("bob", 1));
        try {
            // A session holds one transaction at a time; a second begin while one is open throws
            // DAOException.
            session.beginTransaction();
            fail("second transaction in one session");
        } catch (DAOException expected) {
        }
        // The rollback undoes the save of bob, so the count after closing is 0.
        session.rollback();
        session.closeTransaction();
        assertEquals(0, session.list(Person.class).size());
        try {
            // Committing after closeTransaction has no transaction to act on, and must throw.
            session.commit();
            fail("commit without a transaction");
        } catch (DAOException expected) {
        }

        // a unique clash is reported as id 0 and leaves the object's id alone
        session.save(new Person("cy", 2));
        Person twin = new Person("cy", 3);
        // twin repeats the name "cy", so save returns 0 and twin's id stays at -1, the value an
        // unsaved Person reports here.
        assertEquals(0, session.save(twin));
        assertEquals(-1, twin.getId());
        assertEquals(1, session.list(Person.class).size());

        // saveOrUpdate: an unsaved object is inserted, a saved one updated
        Person dee = new Person("dee", 4);
        // dee has no id yet, so the first call inserts; the second finds dee's id and updates,
        // leaving 2 rows, cy and dee.
        assertTrue(session.saveOrUpdate(dee));
        dee.age = 5;
        assertTrue(session.saveOrUpdate(dee));
        assertEquals(5, ((Person) session.load(Person.class, dee.getId())).age);
        assertEquals(2, session.list(Person.class).size());

        try {
            // This Person was never saved, so it has no stored row to delete.
            session.delete(new Person("never", 0));
            fail("deleting an object that was never stored");
        } catch (DAOException expected) {
        }
        try {
            // String is not in the mapping properties, so save must refuse it.
            session.save("not mapped");
            fail("saving an unmapped class");
        } catch (DAOException expected) {
        }
        // No row has key 999, so the call returns false instead of throwing.
        assertFalse(session.deleteByPrimaryKey(Person.class, 999));
        // Deleting by name "cy" leaves only dee, so one row remains.
        assertTrue(session.deleteByFields(Person.class, Collections.<String, Object>singletonMap("name", "cy")));
        assertEquals(1, session.list(Person.class).size());
    }

    /**
     * A mapped object: fields are read and written by name.
     */
    public static class Person extends DAOBean {
        private String name;
        private int age;

        public Person() {
        }

        Person(String name, int age) {
            this.name = name;
            this.age = age;
        }

        /**
         * Hashes name alone; equals4Properties also compares age, but equal objects still share a
         * name and so a hash.
         */
        @Override
        protected int hashCode4Properties() {
            return name == null ? 0 : name.hashCode();
        }

        @Override
        public boolean equals4Properties(Object obj) {
            // Compares age, then name with null treated as equal only to null.
            return obj instanceof Person && age == ((Person) obj).age
                    && (name == null ? ((Person) obj).name == null : name.equals(((Person) obj).name));
        }
    }
}
