/*
 * Persistent record of one SQL execution in table fine_record_sql: the execute id, the dataset
 * name, the elapsed SQL time, the row and column counts, and the connection id and name, plus the
 * inherited time. build takes all seven values in the same order as the private constructor. Its
 * long arguments have the same types as the DBMetric getters getSqlTime, getRowCount and
 * getColumnCount. The no-argument constructor and the setters let the persistence provider load
 * rows back.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;

@Entity
@Table(name = "fine_record_sql")
public class TemplateSQLMessage extends AbstractMessage {
    /**
     * Public column names for query code. Field and column names differ: dsName maps to dsname,
     * rowCount to rows, columnCount to columns, and connectionName to connection.
     */
    public static final String COLUMN_EXECUTE_ID = "executeid";
    public static final String COLUMN_NAME = "dsname";
    public static final String COLUMN_SQL_TIME = "sqltime";
    public static final String COLUMN_ROW_COUNT = "rows";
    public static final String COLUMN_COLUMN_COUNT = "columns";
    public static final String COLUMN_COLUMN_CONNECTION_ID = "connectionID";
    public static final String COLUMN_COLUMN_CONNECTION_NAME = "connection";

    @Column(name = COLUMN_EXECUTE_ID)
    private String executeId;
    @Column(name = COLUMN_NAME)
    private String dsName;
    /**
     * The three long columns are primitives, so on an instance made with the no-argument
     * constructor they read 0 until set.
     */
    @Column(name = COLUMN_SQL_TIME)
    private long sqlTime;

    @Column(name = COLUMN_ROW_COUNT)
    private long rowCount;
    @Column(name = COLUMN_COLUMN_COUNT)
    private long columnCount;

    @Column(name = COLUMN_COLUMN_CONNECTION_ID)
    private String connectionID;
    @Column(name = COLUMN_COLUMN_CONNECTION_NAME)
    private String connectionName;



    /**
     * Public no-argument constructor that the persistence provider uses to create instances when
     * loading rows.
     */
    public TemplateSQLMessage() {
    }

    private TemplateSQLMessage(String executeId, String dsName, long sqlTime, long rowCount, long columnCount, String connectionID, String connectionName) {
        this.executeId = executeId;
        this.dsName = dsName;
        this.sqlTime = sqlTime;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.connectionID = connectionID;
        this.connectionName = connectionName;
    }

    /**
     * Argument order matters, because sqlTime, rowCount and columnCount are all long and a swap
     * still compiles. For example, build("e1", "ds", 120, 50, 4, "c1", "conn") records an sqlTime
     * of 120, 50 rows and 4 columns.
     */
    public static TemplateSQLMessage build(String executeId, String dsName, long sqlTime, long rowCount, long columnCount, String connectionID, String connectionName) {
        return new TemplateSQLMessage(executeId, dsName, sqlTime, rowCount, columnCount, connectionID,connectionName);
    }

    public String getExecuteId() {
        return executeId;
    }

    public void setExecuteId(String executeId) {
        this.executeId = executeId;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public long getSqlTime() {
        return sqlTime;
    }

    public void setSqlTime(long sqlTime) {
        this.sqlTime = sqlTime;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    public long getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(long columnCount) {
        this.columnCount = columnCount;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }
}
