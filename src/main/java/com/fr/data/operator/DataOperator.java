/*
 * Carries out the designer's data operations: previewing table data as embedded tables, listing
 * schemas, tables, views and procedures, reading columns and procedure text, testing connections
 * and detecting Oracle. Most database methods go through doWithConnection. It opens a JDBC
 * connection from the given Connection and passes it to a normal callback, or calls an ignore
 * callback when the connection is the IGNORE sentinel, then closes it. The preview overloads all
 * narrow down to the seven-argument previewTableData. That method evaluates the data in a
 * Calculator holding the data source and a namespace built from the parameter map.
 */
package com.fr.data.operator;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.DialectFetchTableViewKey;
import com.fr.data.core.db.dialect.TableViewParameter;
import com.fr.data.core.db.dialect.base.key.check.DataBaseDetail;
import com.fr.data.core.db.dialect.base.key.check.DataBaseType;
import com.fr.data.core.db.dialect.base.key.check.isoracle.DialectCheckIsOracleKey;
import com.fr.data.core.db.dialect.base.key.check.schema.DialectUserSchemaKey;
import com.fr.data.core.db.dialect.base.key.check.schema.DialectUserSchemaParameter;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.third.guava.base.Preconditions;
import com.fr.third.javax.annotation.Nonnull;
import com.fr.workspace.WorkContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DataOperator implements DataOperatorProvider{
    //优先使用当前工作空间提供的实现，没有时使用本地实现
    public static DataOperatorProvider getInstance(){
        // Without a workspace implementation, a new DataOperator is built on every call; nothing
        // is cached, and the class keeps no state.
        DataOperatorProvider ins = WorkContext.getCurrent().get(DataOperatorProvider.class);
        if (ins == null) {
            ins =  new DataOperator();
        }
        return ins;
    }


    /**
     * 针对参数模板预览数据集
     */
    @Override
    public EmbeddedTableData previewTableData(TableData tableData, Map parameterMap, int previewLine) throws TableDataException {
        return previewTableData(null, tableData, parameterMap, previewLine);
    }

    @Override
    public EmbeddedTableData previewTableData(TableDataSource ds, Object tableData, Map parameterMap, int previewLine) throws TableDataException {
        // An end row of -1 means no row range, so the full version never rewrites the SQL and uses
        // previewLine only as a cap on lines.
        return previewTableData(ds, tableData, parameterMap, previewLine, -1, new String[0], new int[0]);
    }

    @Override
    public TableData previewTableData(TableData tableData, Map parameterMap, int from, int to, String[] names, int[] orders) throws TableDataException {
        // Passes no data source, so the calculator gets a null TableDataSource.
        return previewTableData(null, tableData, parameterMap, from, to, names, orders);
    }

    /**
     * 针对参数模板预览数据集
     *
     * @param ds           用于控制对数据集中的数据权限控制
     * @param tableData    表数据，注意，这个是非Embedded的
     * @param parameterMap 参数map
     * @param from         起始行，未指定范围时作为预览行数
     * @param to           结束行
     * @param names        表头
     * @param orders       排序
     */
    @Override
    public EmbeddedTableData previewTableData(TableDataSource ds, Object tableData, Map parameterMap, int from, int to, String[] names, int[] orders) throws TableDataException {
        TableData clone = null;
        EmbeddedTableData result = null;
        try{
            // Works on a copy, so the SQL rewrite below leaves the caller's table data untouched.
            // A clone failure is only logged and leaves clone null, which then fails the
            // DBTableData check.
            clone = (TableData) ((TableData) tableData).clone();
        }catch (CloneNotSupportedException e){
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
        Calculator ca = Calculator.createCalculator();
        ca.setAttribute(TableDataSource.KEY, ds);
        // 将参数map放进公式执行环境的命名空间中,这样执行sql语句被abandon掉的语句就可以取到对应的值
        ParameterMapNameSpace parameterSpace = ParameterMapNameSpace.create(parameterMap);
        ca.pushNameSpace(parameterSpace);
        try {
            // With no valid range, from is the number of lines to embed: from=100, to=-1 fails to
            // >= from, so embedify caps the result at 100 lines.
            int previewLine = from;
            // 指定了行范围的数据库数据集，改写SQL只取该范围的行
            if (from >= 0 && to >= from && clone instanceof DBTableData) {
                java.sql.Connection conn = null;
                try {
                    DBTableData dbTableData = ((DBTableData)clone);
                    conn = dbTableData.getDatabase().createConnection();
                    // For from=0, to=9 the dialect wraps the query to fetch only that row range.
                    // The connection is opened only to choose the dialect and is closed in
                    // finally.
                    dbTableData.setQuery(DialectFactory.generateDialect(conn).getRowRangeSql(dbTableData.getQuery(), from, to, names));
                    // The query already limits the rows, so no extra line cap is applied. If the
                    // rewrite fails, the exception is rethrown as a TableDataException.
                    previewLine = -1;
                } catch (Exception e) {
                    throw new TableDataException(e.getMessage(), e);
                }finally {
                    DBUtils.closeConnection(conn);
                }
            }
            result = EmbeddedTableData.embedify(clone, ca, previewLine);
        } catch (TableDataException ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            throw new TableDataException(ex.getMessage(), ex);
        } finally {
            // The namespace is removed whether embedding succeeded or threw.
            ca.removeNameSpace(parameterSpace);
        }
        // Callers receive an empty EmbeddedTableData rather than null.
        if (result == null) {
            result = new EmbeddedTableData();
        }
        return result;
    }

    @Override
    public String[] getTableSchema(final Connection database) {
        // The schema list comes from the dialect for the live connection; an IGNORE connection
        // yields an empty array.
        return doWithConnection(database, new Function<String[], java.sql.Connection>() {
            @Override
            public String[] apply(java.sql.Connection conn) throws Exception {
                return DialectFactory.generateDialect(conn).getSchemas(conn);
            }
        }, new Function<String[], Connection>() {
            @Override
            public String[] apply(Connection db) throws Exception {
                return ArrayUtils.EMPTY_STRING_ARRAY;
            }
        });
    }

    @Override
    public String[] getTableSummary(final Connection database, final String... names) {
        // With a real connection this returns the dialect's schema list, just as getTableSchema
        // does; names is used only on the IGNORE path, where database.summary(names) supplies the
        // result.
        return doWithConnection(database, new Function<String[], java.sql.Connection>() {
            @Override
            public String[] apply(java.sql.Connection conn) throws Exception {
                return DialectFactory.generateDialect(conn).getSchemas(conn);
            }
        }, new Function<String[], Connection>() {
            @Override
            public String[] apply(Connection db) throws Exception {
                return database.summary(names);
            }
        });
    }

    /**
     *
     * @param database
     * @param tableName 类型：TABLE、VIEW、PROCEDURE 或 ALLTABLE
     * @param system 模式名
     * @return 表对象
     */
    @Override
    public TableProcedure[] getTableProcedure(final Connection database, final String tableName, final String system) {
        return doWithConnection(database, new Function<TableProcedure[], java.sql.Connection>() {
            @Override
            public TableProcedure[] apply(java.sql.Connection conn) throws Exception {
                TableProcedure[] items = null;
                //dialect需要用来处理前台传过来的参数在数据库中的映射
                Dialect dialect = DialectFactory.generateDialect(conn, database.getDriver());
                // The catalog is read only when a schema is given; with system null the dialect
                // receives null for both.
                String catalogName = system == null ? null : conn.getCatalog();
                // tableName picks the listing; any value other than the four handled leaves items
                // null, and null is returned.
                if (ComparatorUtils.equals(tableName, "TABLE")) {
                    //常规表
                    items = dialect.getTableProcedure(database, conn, system, false);

                } else if (ComparatorUtils.equals(tableName, "VIEW")) {
                    //视图
                    items = dialect.execute(DialectFetchTableViewKey.KEY, new TableViewParameter(conn, catalogName, system));

                } else if (ComparatorUtils.equals(tableName, "PROCEDURE")) {
                    //存储过程(带参数)
                    items = dialect.getProcedureList(conn, catalogName, system, false);

                }else if(ComparatorUtils.equals(tableName,"ALLTABLE")){
                    // 表和视图都取出来
                    items = dialect.getTableProcedure(database, conn, system, true);
                }

                return items;
            }
        }, new Function<TableProcedure[], Connection>() {
            @Override
            public TableProcedure[] apply(Connection db) throws Exception {
                return new TableProcedure[0];
            }
        });

    }

    @Override
    public boolean testConnection(Connection db) {
        // A fresh single-thread executor per call runs the test, so the caller waits at most
        // TIMEOUT (30000 ms).
        ExecutorService executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("TestConnection"));
        final Connection finalDb = db;
        FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                finalDb.testConnection();
                return null;
            }
        });
        executorService.submit(future);
        try {
            // A timeout, an interruption or a test failure wrapped in ExecutionException all reach
            // the catch and give false; the value returned by call() is not used.
            future.get(TIMEOUT, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }finally {
            // shutdown() does not interrupt the task, so a test still running after a timeout
            // carries on until it ends.
            executorService.shutdown();
        }
    }

    @Override
    public List getProcedures(final Connection datasource, final String[] schemas, final boolean needName, final boolean queryAll) {
        return doWithConnection(datasource, new Function<List, java.sql.Connection>() {
            @Override
            public List apply(java.sql.Connection connection) throws SQLException {
                Map<String, TableProcedure[]> procMap = new HashMap<String, TableProcedure[]>();
                List<TableProcedure[]> ret = new ArrayList<TableProcedure[]>();
                String catalog = null;
                // catalog is set at the first non-null schema and never reset. For schemas {"A",
                // null} both lookups get the connection's catalog; for {null, "A"} the first gets
                // null.
                int fieldsNum = schemas.length;
                if (fieldsNum > 0) {
                    for (int i = 0; i < fieldsNum; i++) {
                        String schem = schemas[i];
                        if (schem != null) {
                            catalog = connection.getCatalog();
                        }
                        TableProcedure[] procs = DialectFactory.generateDialect(connection).getProcedureList(connection, catalog, schem, queryAll);
                        // Null results become empty arrays, so neither the list nor the map holds
                        // null.
                        if (procs == null) {
                            procs = new TableProcedure[0];
                        }
                        // A repeated schema name overwrites its map entry but adds a second entry
                        // to the list.
                        procMap.put(schem, procs);
                        ret.add(procs);
                    }
                } else {
                    // An empty schemas array means one lookup with no schema, stored under the
                    // null key.
                    TableProcedure[] procs = DialectFactory.generateDialect(connection).getProcedureList(connection, catalog, null, queryAll);
                    if (procs == null) {
                        procs = new TableProcedure[0];
                    }
                    procMap.put(null, procs);
                    ret.add(procs);
                }
                // The per-schema map is handed to DataCoreUtils for this data source; the list
                // returned keeps the order of schemas.
                DataCoreUtils.putProcedureMap(datasource, procMap);
                return ret;
            }
        }, new Function<List, Connection>() {
            @Override
            public List apply(Connection db) throws Exception {
                return new ArrayList();
            }
        });
    }

    @Override
    public ParameterProvider[] getTableDataParameters(TableData tableData) {
        if (tableData != null) {
            ParameterProvider[] parameters = tableData.getParameters(Calculator.createCalculator());
            // Both a null tableData and a null result give an empty array.
            return parameters == null ? new ParameterProvider[0] : parameters;
        } else {
            return new ParameterProvider[0];
        }
    }

    @Override
    public ParameterProvider[] getStoreProcedureParameters(StoreProcedure storeProcedure) {
        // Delegates without a null check on storeProcedure.
        return storeProcedure.get_IN_Parameters();
    }

    @Override
    public String[] getColumns(final String dsName, final String tableName, final String pattern) {
        java.sql.Connection con = null;
        try {
            // Connects by data source name, not through doWithConnection, so there is no IGNORE
            // handling here. Any failure becomes a RuntimeException, and the connection is closed
            // in finally.
            con = new NameDatabaseConnection(dsName).createConnection();
            Dialect dialect = DialectFactory.getDialectByName(dsName);
            String query =  DataCoreUtils.createColumnSelectSQL(tableName, pattern, dialect);
            return DBUtils.checkInColumnNames(con, dialect, query);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    @Override
    public String getProcedureText(final String dsName, final String procedureName) {
        // doWithConnection rejects a null connection from this lookup with a NullPointerException.
        final Connection db = DatasourceManager.getProviderInstance().getConnection(dsName);
        return doWithConnection(db, new Function<String, java.sql.Connection>() {
            @Override
            public String apply(java.sql.Connection con) {
                if (Connection.IGNORE == con) {
                    return "";
                }
                // Falls back to UTF-8 when the connection names no charset.
                String charSet = db.getNewCharsetName();
                if (charSet == null) {
                    charSet = "UTF-8";
                }
                return DialectFactory.generateDialect(con).getStoreProcedureText(con, procedureName, charSet);
            }
        }, new Function<String, Connection>() {
            @Override
            public String apply(Connection db) throws Exception {
                return "";
            }
        });
    }

    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String dsName, final String procedureName, final String parameterDefaultValue) {
        Connection db = DatasourceManager.getProviderInstance().getConnection(dsName);
        return doWithConnection(db, new Function<StoreProcedureParameter[], java.sql.Connection>() {
            @Override
            public StoreProcedureParameter[] apply(java.sql.Connection con) {
                return DialectFactory.generateDialect(con).getStoreProcedureDeclarationParameters(con, procedureName, parameterDefaultValue);
            }
        }, new Function<StoreProcedureParameter[], Connection>() {
            @Override
            public StoreProcedureParameter[] apply(Connection db) throws Exception {
                return new StoreProcedureParameter[0];
            }
        });
    }

    @Override
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map paraMap, int row) {
        Calculator ca = Calculator.createCalculator();
        // Parameters are resolved from the map through this namespace; the Calculator is local, so
        // the namespace is never removed.
        ca.pushNameSpace(ParameterMapNameSpace.create(paraMap));
        return storeProcedure.creatDataModel(ca);
    }

    @Override
    public DataBaseDetail getDataBaseDetail(Connection db, final boolean model) {
        return doWithConnection(db, new Function<DataBaseDetail, java.sql.Connection>() {
            @Override
            public DataBaseDetail apply(java.sql.Connection con) throws Exception {
                // The user schema is looked up only for Oracle when model is false; in every other
                // case userSchema stays empty, and it also stays empty when the lookup returns an
                // empty string.
                boolean isOracle = DialectFactory.generateDialect(con).execute(DialectCheckIsOracleKey.KEY).booleanValue();
                String[] userSchema = new String[0];
                if (isOracle&&!model) {
                    String oracleUserSchema = DialectFactory.generateDialect(con).execute(DialectUserSchemaKey.KEY, new DialectUserSchemaParameter(con));
                    if (StringUtils.isNotEmpty(oracleUserSchema)) {
                        userSchema = new String[]{oracleUserSchema};
                    }
                }
                return new DataBaseDetail(isOracle? DataBaseType.ORACLE:DataBaseType.OTHERS, userSchema);

            }
        }, new Function<DataBaseDetail, Connection>() {
            @Override
            public DataBaseDetail apply(Connection db) throws Exception {
                // doWithConnection wraps this exception in a RuntimeException, so IGNORE
                // connections reach callers as RuntimeException.
                throw new UnsupportedOperationException("unsupport yet");
            }
        });
    }

    /*建立的连接为IGNORE时交给ignoreFunction处理，否则用实际数据库连接执行normalFunction*/

    private <T> T doWithConnection(@Nonnull Connection database, Function<T, java.sql.Connection> normalFunction, Function<T, Connection> ignoreFunction) {
        // This check sits outside the try, so a null database throws NullPointerException directly
        // rather than wrapped.
        Preconditions.checkNotNull(database, "com.fr.data.impl.Connection database is null");
        java.sql.Connection conn = null;
        try {
            conn = database.createConnection();
            // A null JDBC connection fails inside the try, so callers see a RuntimeException
            // wrapping the NullPointerException.
            Preconditions.checkNotNull(conn, "Cannot connect to database!");
            // The IGNORE sentinel is matched by identity.
            if (Connection.IGNORE == conn) {
                return ignoreFunction.apply(database);
            }
            return normalFunction.apply(conn);
        } catch (Exception e) {
            // Every exception from a callback, checked or not, is rethrown unchecked, so the
            // interface methods declare no exceptions.
            throw new RuntimeException(e);
        } finally {
            // Closes the connection on every path, including after the ignore callback.
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Callback whose apply may throw any Exception; doWithConnection converts it to
     * RuntimeException.
     */
    private interface Function<T, V> {
        T apply(V value) throws Exception;
    }

    /**
     * Milliseconds testConnection waits before reporting failure.
     */
    public static final int TIMEOUT = 30000;

}
