/*
 * Gives each database dialect two ways to answer requests. Keyed requests go through the execute
 * overloads. Each overload looks up the Executor registered under the key in this instance's
 * DialectKeyMap and runs it with the parameter and this dialect, so an executor can call back into
 * the dialect that dispatched it. Every other Dialect method is forwarded unchanged to
 * DialectFactory.getDefaultDialect(), so a subclass that overrides none of them behaves like the
 * default dialect. Each such forwarded call throws a RuntimeException while no DialectProvider is
 * registered with the factory.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.DialectEmptyParameter;
import com.fr.data.core.db.dialect.base.DialectKey;
import com.fr.data.core.db.dialect.base.DialectKeyMap;
import com.fr.data.core.db.dialect.base.DialectParameter;
import com.fr.data.core.db.dialect.base.DialectResultKey;
import com.fr.data.core.db.dialect.base.DialectResultWithExceptionKey;
import com.fr.data.core.db.dialect.base.DialectVoidKey;
import com.fr.data.core.db.dialect.base.DialectVoidWithExceptionKey;
import com.fr.data.core.db.dialect.base.Executor;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.field.FieldMessage;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.ForeignKey;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectMappingTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.transaction.NotSupportedException;

public abstract class AbstractDialect implements Dialect {
    /**
     * Registry from key to executor, created per instance so two dialect objects never share
     * registrations; subclasses fill it through putExecutor and every execute overload reads from
     * it.
     */
    private DialectKeyMap dialectKeyMap = new DialectKeyMap();

    /**
     * The shared type parameter T ties the executor type to the one the key declares, so a
     * mismatched pair fails at compile time; what a second registration for the same key does is
     * decided by DialectKeyMap.putExecutor.
     */
    protected final <E extends DialectParameter, T extends Executor> void putExecutor(DialectKey<E, T> key, T executor) {
        dialectKeyMap.putExecutor(key, executor);
    }

    /**
     * All eight execute overloads are final, so a subclass changes keyed behaviour only by
     * registering executors and cannot alter how dispatch works.
     */
    @Override
    public final void execute(DialectVoidKey<DialectEmptyParameter> key) {
        // Forwards to the two-argument overload with the shared DialectEmptyParameter.EMPTY
        // instance, so the executor receives exactly what it would if the caller had passed EMPTY
        // itself.
        execute(key, DialectEmptyParameter.EMPTY);
    }

    @Override
    public final <T extends Throwable> void execute(DialectVoidWithExceptionKey<DialectEmptyParameter, T> key) throws T {
        // Does the same empty-parameter dispatch inline; the throwable type T that the key
        // declares propagates from the executor to the caller without wrapping.
        dialectKeyMap.getExecutor(key).execute(DialectEmptyParameter.EMPTY, this);
    }

    @Override
    public final <R> R execute(DialectResultKey<DialectEmptyParameter, R> key) {
        // The result type R comes from the key's type arguments, so the caller gets a typed value
        // back without a cast.
        return dialectKeyMap.getExecutor(key).execute(DialectEmptyParameter.EMPTY, this);
    }

    @Override
    public final <R, ET extends Throwable> R execute(DialectResultWithExceptionKey<DialectEmptyParameter, R, ET> key) throws ET {
        return dialectKeyMap.getExecutor(key).execute(DialectEmptyParameter.EMPTY, this);
    }

    @Override
    public final <E extends DialectParameter> void execute(DialectVoidKey<E> key, E parameter) {
        // Passing this as the dialect argument means an executor registered by a subclass sees
        // that subclass instance, not the default dialect.
        dialectKeyMap.getExecutor(key).execute(parameter, this);
    }

    @Override
    public final <E extends DialectParameter, T extends Throwable> void execute(DialectVoidWithExceptionKey<E, T> key, E parameter) throws T {
        dialectKeyMap.getExecutor(key).execute(parameter, this);
    }

    @Override
    public final <E extends DialectParameter, R> R execute(DialectResultKey<E, R> key, E parameter) {
        return dialectKeyMap.getExecutor(key).execute(parameter, this);
    }

    @Override
    public final <E extends DialectParameter, R, ET extends Throwable> R execute(DialectResultWithExceptionKey<E, R, ET> key, E parameter) throws ET {
        // The key fixes both the result type R and the throwable type ET, so a failing executor's
        // exception reaches the caller as the declared type.
        return dialectKeyMap.getExecutor(key).execute(parameter, this);
    }

    /**
     * From here on, each method fetches the default dialect again on every call instead of caching
     * it, so a provider registered later through DialectFactory.registerDialectProvider applies to
     * all calls made after that.
     */
    @Override
    public void initTables(JDBCDataAccessObjectOperator jdbcDataAccessObjectOperator, Connection con, ObjectMappingTable[] objectMappingTables) throws Exception {
        // Any Exception raised while the default dialect creates the mapped tables propagates to
        // the caller unchanged; nothing is caught or rolled back here.
        DialectFactory.getDefaultDialect().initTables(jdbcDataAccessObjectOperator, con, objectMappingTables);
    }

    @Override
    public StringBuffer columnInit(StringBuffer busyLogic, Column column) {
        return DialectFactory.getDefaultDialect().columnInit(busyLogic, column);
    }

    @Override
    public String cascadeDeletePosition(boolean isReturnReferences, boolean isCascade, StringBuffer columnType) {
        return DialectFactory.getDefaultDialect().cascadeDeletePosition(isReturnReferences, isCascade, columnType);
    }

    @Override
    public int getFetchSize() {
        return DialectFactory.getDefaultDialect().getFetchSize();
    }

    @Override
    public String column2SQL(String str) {
        return DialectFactory.getDefaultDialect().column2SQL(str);
    }

    @Override
    public String column2SQL4WhereSQL(String str, int defaultIntValue) {
        return DialectFactory.getDefaultDialect().column2SQL4WhereSQL(str, defaultIntValue);
    }

    @Override
    public String columnType2SQL(int i, String parameter) {
        return DialectFactory.getDefaultDialect().columnType2SQL(i, parameter);
    }

    @Override
    public String table2SQL(Table table) {
        return DialectFactory.getDefaultDialect().table2SQL(table);
    }

    @Override
    public String[] getSchemas(Connection con) throws Exception {
        return DialectFactory.getDefaultDialect().getSchemas(con);
    }

    @Override
    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection c, Connection con, String extend, boolean isView) throws Exception {
        // Of the two getTableProcedure overloads, this one takes the framework connection c as
        // well as the JDBC connection and forwards both, in order, with extend and isView.
        return DialectFactory.getDefaultDialect().getTableProcedure(c, con, extend, isView);
    }

    @Override
    public TableProcedure[] getProcedureList(Connection con, String catalog, String dialectExtend, boolean isAllTableProcedure) {
        return DialectFactory.getDefaultDialect().getProcedureList(con, catalog, dialectExtend, isAllTableProcedure);
    }

    @Override
    public TableProcedure[] getTableProcedure(Connection con, String dialectExtend, boolean isView) throws Exception {
        return DialectFactory.getDefaultDialect().getTableProcedure(con, dialectExtend, isView);
    }

    @Override
    public boolean supportsUniqueConstraintInCreateAlterTable() {
        return DialectFactory.getDefaultDialect().supportsUniqueConstraintInCreateAlterTable();
    }

    @Override
    public boolean supportsUniqueViolationExceptionCheck() {
        return DialectFactory.getDefaultDialect().supportsUniqueViolationExceptionCheck();
    }

    @Override
    public boolean isUniqueViolationException(SQLException e) {
        // The SQLException is only handed on; whether it counts as a unique-constraint violation
        // is decided entirely by the default dialect.
        return DialectFactory.getDefaultDialect().isUniqueViolationException(e);
    }

    @Override
    public String getStoreProcedureText(Connection conn, String storeProcedureName, String dialectExtend) {
        return DialectFactory.getDefaultDialect().getStoreProcedureText(conn, storeProcedureName, dialectExtend);
    }

    @Override
    public String createSequence(Connection con, String columnName, String tableName, String schemaName) {
        return DialectFactory.getDefaultDialect().createSequence(con, columnName, tableName, schemaName);
    }

    @Override
    public void createTriggerForSequenceParameter(Connection conn, String parameterName, String procedureComment) {
        DialectFactory.getDefaultDialect().createTriggerForSequenceParameter(conn, parameterName, procedureComment);
    }

    @Override
    public String getIdentitySelectString(String table, String column, int type) throws Exception {
        return DialectFactory.getDefaultDialect().getIdentitySelectString(table, column, type);
    }

    @Override
    public void setAutoCommit(Connection con, boolean auto) throws SQLException {
        // The SQLException declared here is whatever the default dialect throws while changing the
        // connection's auto-commit mode.
        DialectFactory.getDefaultDialect().setAutoCommit(con, auto);
    }

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        // offset and limit are forwarded without any range check, so negative or zero values reach
        // the default dialect as given.
        return DialectFactory.getDefaultDialect().getLimitString(sql, offset, limit);
    }

    @Override
    public boolean supportsLimitOffset(String key) {
        return DialectFactory.getDefaultDialect().supportsLimitOffset(key);
    }

    @Override
    public String getCountSql(String tableName) {
        return DialectFactory.getDefaultDialect().getCountSql(tableName);
    }

    @Override
    public boolean isYearData(Connection conn, int jdbcVersion, Table table, String columnName) {
        return DialectFactory.getDefaultDialect().isYearData(conn, jdbcVersion, table, columnName);
    }

    @Override
    public String quartzDelegateClass() {
        return DialectFactory.getDefaultDialect().quartzDelegateClass();
    }

    @Override
    public String quartzDelegateKey() {
        return DialectFactory.getDefaultDialect().quartzDelegateKey();
    }

    @Override
    public String defaultValidationQuery(Connection conn) {
        return DialectFactory.getDefaultDialect().defaultValidationQuery(conn);
    }

    @Override
    public boolean isSupportFetchText() {
        return DialectFactory.getDefaultDialect().isSupportFetchText();
    }

    @Override
    public String getTableCommentName(Connection conn, String tableName, String schemaName, String catalogName) {
        return DialectFactory.getDefaultDialect().getTableCommentName(conn, tableName, schemaName, catalogName);
    }

    @Override
    public List<Map<String, Object>> getTableFieldsInfor(Connection conn, String databaseName, String tableName, String schemaName) {
        return DialectFactory.getDefaultDialect().getTableFieldsInfor(conn, databaseName, tableName, schemaName);
    }


    @Override
    public List<FieldMessage> getTableFieldsMessage(Connection conn, String databaseName, String tableName, String schema) {
        return DialectFactory.getDefaultDialect().getTableFieldsMessage(conn, databaseName, tableName, schema);
    }


    @Override
    public Object parseValue(Object obj, int type) {
        return DialectFactory.getDefaultDialect().parseValue(obj, type);
    }

    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String storeProcedureName, String dialectExtend) {
        return DialectFactory.getDefaultDialect().getStoreProcedureDeclarationParameters(conn, storeProcedureName, dialectExtend);
    }

    @Override
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return DialectFactory.getDefaultDialect().buildSQLTypeHandlerFactory();
    }

    @Override
    public boolean supportsCascadeDelete() {
        return DialectFactory.getDefaultDialect().supportsCascadeDelete();
    }

    @Override
    public String buildForeignKeyString(String tableName, String[] pColumnNames, String refTable, String[] refColumnNames, boolean cascadeDelete) {
        return DialectFactory.getDefaultDialect().buildForeignKeyString(tableName, pColumnNames, refTable, refColumnNames, cascadeDelete);
    }

    @Override
    public void updateForeignKey(Connection conn, List<ForeignKey> foreignKeys, Table t, boolean alterAddKey) {
        DialectFactory.getDefaultDialect().updateForeignKey(conn, foreignKeys, t, alterAddKey);
    }

    @Override
    public ResultSet createLimitResultSet(com.fr.data.impl.Connection c, Connection con, Statement stmt, String[] columnNames,
                                                 String sql, String pageSign, String limitChar, long limitArgument) throws SQLException {
        // All eight paging arguments are forwarded in the same order; the Statement and both
        // connections are not closed here and remain the caller's to close.
        return DialectFactory.getDefaultDialect().createLimitResultSet(c, con, stmt, columnNames, sql, pageSign, limitChar, limitArgument);
    }

    @Override
    public Statement createLimitUseStatement(Connection con) throws SQLException {
        return DialectFactory.getDefaultDialect().createLimitUseStatement(con);
    }

    @Override
    public String createLimitSQL(String sql, String[] columnsNameArray, long numberOfLines) throws NotSupportedException {
        // NotSupportedException here is the javax.transaction type from the imports, raised by the
        // default dialect when it cannot build limited SQL.
        return DialectFactory.getDefaultDialect().createLimitSQL(sql, columnsNameArray, numberOfLines);
    }

    @Override
    public String getSpecificRowSql(String tableName, int i) {
        return DialectFactory.getDefaultDialect().getSpecificRowSql(tableName, i);
    }

    @Override
    public String getRowRangeSql(String tableName, int top, int bottom, String[] columnNames) {
        return DialectFactory.getDefaultDialect().getRowRangeSql(tableName, top, bottom, columnNames);
    }

    @Override
    public String getTopNRowSql(int n, Table table) throws NotSupportedException {
        // n is passed on unchecked; a dialect that cannot express a top-N query reports that
        // through the declared NotSupportedException.
        return DialectFactory.getDefaultDialect().getTopNRowSql(n, table);
    }

    @Override
    public boolean isSupportQueryWhileInsert(int version) {
        return DialectFactory.getDefaultDialect().isSupportQueryWhileInsert(version);
    }

    @Override
    public ColumnInformation[] getColumnInformation(Connection conn, ResultSet set, String catalogName, String schemaName, String tableName) throws SQLException {
        return DialectFactory.getDefaultDialect().getColumnInformation(conn, set, catalogName, schemaName, tableName);
    }

    @Override
    public void setForeignKeyChecks(Connection conn, int value) {
        // value is forwarded as given, without checking it against
        // Dialect.ENABLE_FOREIGN_KEY_CHECKS (1) or Dialect.DISABLE_FOREIGN_KEY_CHECKS (0).
        DialectFactory.getDefaultDialect().setForeignKeyChecks(conn, value);
    }

    @Override
    public String createSQL4Columns(String tableName) {
        return DialectFactory.getDefaultDialect().createSQL4Columns(tableName);
    }

    @Override
    public TableProcedure[] getAllTableProcedure(com.fr.data.impl.Connection c, String catalogName) {
        return DialectFactory.getDefaultDialect().getAllTableProcedure(c, catalogName);
    }

    @Override
    public Statement createStatement(Connection con, String key) throws SQLException {
        // The Statement returned is built by the default dialect on the caller's connection and
        // becomes the caller's to close.
        return DialectFactory.getDefaultDialect().createStatement(con, key);
    }

    @Override
    public ResultSet executeQuery(Statement stmt, String sql, Connection conn) throws SQLException {
        return DialectFactory.getDefaultDialect().executeQuery(stmt, sql, conn);
    }

    @Override
    public boolean isNULL(Object value) {
        return DialectFactory.getDefaultDialect().isNULL(value);
    }

    @Override
    public void notifyTriggerChange(Connection con, Table table, TriggerAction triggerAction) {
        // Both the table and the trigger action are passed through untouched; this method returns
        // nothing, so any outcome is visible only through the default dialect's side effects.
        DialectFactory.getDefaultDialect().notifyTriggerChange(con, table, triggerAction);
    }

    @Override
    public Object[] remoteProcedureCall(Connection con, String procedure) throws SQLException {
        // Any SQLException from calling the procedure propagates unchanged to the caller.
        return DialectFactory.getDefaultDialect().remoteProcedureCall(con, procedure);
    }

}
