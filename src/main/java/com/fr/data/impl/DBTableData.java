/*
 * Describes a table whose rows come from running a SQL query over a configured connection, with
 * every setting kept in a Conf holder. To build rows, parameters are resolved (parsed from the
 * query when none are stored). TableDataProvider plugins may then adjust those parameters, the
 * query template is rendered, and the SQL is either converted for a zero row limit or wrapped in
 * the dialect's limit clause for a positive one. Plugins get a final chance to rewrite the SQL,
 * which then goes to a registered sheet executor or to the default DB data model. A
 * DataModelFillProcessor plugin, when present, may replace that model by a cached one. The same
 * settings round-trip through readXML and writeXML, are copied by clone and compared by equals.
 */
package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableDataConnection;
import com.fr.base.TemplateUtils;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.sql.SqlUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.DataModelFillProcessor;
import com.fr.stable.fun.DataQueryProcessor;
import com.fr.stable.fun.TableDataProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 通过数据库获取数据的表的描述。
 * <p>
 * 最重要的部分，是数据库连接的Connection和查询语句。
 */
public class DBTableData extends AbstractParameterTableData implements XMLable, TableDataConnection {

    private static final long serialVersionUID = -74371085712754002L;
    /**
     * Driver name used by the default constructor; when the connection uses this driver, the
     * zero-row SQL conversion is skipped.
     */
    private static final String ACCESS_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

    /**
     * Starts as null; writeXML omits the connection element while it is null.
     */
    private Conf<Connection> database = Holders.obj(null, Connection.class);
    private Conf<String> query = Holders.simple("");
    private Conf<Boolean> share = Holders.simple(false);
    /**
     * Defaults to -1, the same default readXML applies when the attribute is absent; writeXML
     * always writes it.
     */
    private Conf<Integer> maxMemRowCount = Holders.simple(-1);
    /**
     * Read from the PageQuery element and written back under the same tag.
     */
    private Conf<String> pageQuerySql = Holders.simple("");

    /**
     * Set only by readQueryText, from a plugin-supplied prototype, or through
     * setDataQueryProcessor; it stays null when no plugin handles the DataQuery element.
     */
    private Conf<DataQueryProcessor> dataQueryProcessor = XmlHolders.obj(null, DataQueryProcessor.class);

    /**
     * 构造默认的DBTableData。
     */
    public DBTableData() {
        // Builds a connection from the ODBC driver constant with empty URL, user, password and
        // query.
        this(ACCESS_DRIVER, "", "", "", "");
    }

    /**
     * 构造表描述对象。
     *
     * @param driver   数据库驱动。
     * @param url      建立连接的URL。
     * @param user     数据库用户名
     * @param password 数据库密码
     * @param query    查询语句
     */
    public DBTableData(
            String driver,
            String url,
            String user,
            String password,
            String query) {
        // The four connection strings become a Connection through ConnectionFactory before
        // delegating to the two-argument constructor.
        this(ConnectionFactory.createDatabase(driver, url, user, password), query);
    }

    /**
     * 构造表描述对象。
     *
     * @param database 描述连接的Database
     * @param query    查询语句
     */
    public DBTableData(Connection database,
                       String query) {
        setDatabase(database);
        setQuery(query);
    }

    /**
     * 返回数据库连接。
     *
     * @return 数据库连接
     */
    @Override
    public Connection getDatabase() {
        return database.get();
    }

    /**
     * 设置某一个connection为DBTableData的connection
     */
    public void setDatabase(Connection database) {
        this.database.set(database);
    }

    /**
     * 用于返回查询语句。
     *
     * @return 查询语句。
     */
    public String getQuery() {
        return query.get();
    }


    /**
     * 获取分页的sql查询语句
     *
     * @return 查询语句
     */
    public String getPageQuerySql() {
        return pageQuerySql.get();
    }


    /**
     * 设置分页的sql查询语句
     */
    public void setPageQuerySql(String pageQuerySql) {
        this.pageQuerySql.set(pageQuerySql);
    }


    /**
     * 返回保存在内存中的记录数大小.
     *
     * @return 长度
     */
    public int getMaxMemRowCount() {
        return this.maxMemRowCount.get();
    }

    /**
     * 设置缓冲区的大小.
     */
    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount.set(maxMemRowCount);
    }

    /**
     * 判断这个表示数据是否是共享的。
     *
     * @return 是共享的表返回true，否则返回false。
     */
    public boolean isShare() {
        return this.share.get();
    }

    /**
     * 设置是否是共享的。
     *
     * @param share 如果共享就是true，否则false。
     */
    public void setShare(boolean share) {
        this.share.set(share);
    }

    /**
     * 判断这个表示数据是否是共享的。
     *
     * @return 是共享的表返回true，否则返回false。
     */
    public boolean isShareTableData() {
        // Reads the same holder as isShare, so both always agree.
        return this.share.get();
    }


    /**
     * 设定查询语句。
     *
     * @param query 查询语句。
     */
    public void setQuery(String query) {
        this.query.set(query);
    }

    /**
     * 创建一个当前表对象的框架对象。该对象和表中的每行数据呈一一对应的关系。
     *
     * @param calculator 当前计算器容器
     * @return 对应表的框架表对象
     */
    @Override
    public DataModel createDataModel(Calculator calculator) {
        // A row limit of -1 matches neither the 0 branch nor the positive branch, so the rendered
        // query runs unchanged; the timeout becomes 0 through the two-argument overload.
        return createDataModel(calculator, -1);
    }

    @Override
    public DataModel createDataModelWithTimeout(Calculator calculator, int timeout) {
        // Keeps the caller's timeout and uses row limit -1, so the SQL is neither converted nor
        // limited.
        return createDataModel(calculator, -1, timeout);
    }

    /**
     * Order matters: providers adjust the evaluated parameters before the template is rendered, so
     * their changes reach the SQL text, and they rewrite the finished SQL last. The provider set
     * is fetched once so both passes see the same plugins.
     */
    private String getStatementSql(Calculator calculator, int rowLimit) {
        Parameter[] parameters = processParameters(calculator);

        //先处理一番参数
        Set<TableDataProvider> tableDataProviders = getTableDataProviders();
        processExtraParas(parameters, calculator, tableDataProviders);

        //解析分析query中的模板
        String theQuery = getNewQuery(parameters);

        String sql = theQuery;


        // Only a row limit of exactly 0 on a non-ODBC driver triggers the conversion; for example,
        // a limit of -1 or 50 leaves theQuery untouched here.
        if (rowLimit == 0 && !ComparatorUtils.equals(getDatabase().getDriver(), ACCESS_DRIVER)) {
            //如果是ODBC连接,解析成sql是无效的,预览效率会很低.所以拆分逻辑
            sql = SqlUtils.tryConvertToNoRecord(theQuery);
        }

        return processExtraSQL(parameters, sql, calculator, tableDataProviders);
    }

    /**
     * Same pipeline as getStatementSql, except that a positive limit is pushed into the SQL with
     * the connection's dialect instead of being ignored.
     */
    private String getStatementSqlByLimit(Calculator calculator, int rowLimit) {
        Parameter[] parameters = processParameters(calculator);
        //先处理一番参数
        Set<TableDataProvider> tableDataProviders = getTableDataProviders();
        processExtraParas(parameters, calculator, tableDataProviders);
        //解析分析query中的模板
        String theQuery = getNewQuery(parameters);
        String sql = theQuery;
        if (rowLimit == 0) {
            if (!ComparatorUtils.equals(getDatabase().getDriver(), ACCESS_DRIVER)) {
                //如果是ODBC连接,解析成sql是无效的,预览效率会很低.所以拆分逻辑
                sql = SqlUtils.tryConvertToNoRecord(theQuery);
            }
        } else if (rowLimit > 0) {
            java.sql.Connection conn = null;
            try {
                // A live connection is opened only so the dialect can be chosen from it and the
                // driver name; no query runs on it here.
                conn = getDatabase().createConnection();
                String driver = getDatabase().getDriver();
                Dialect dialect = DialectFactory.generateDialect(conn, driver);
                // Example: rowLimit 100 yields dialect.getLimitString(theQuery, 0, 100), that is,
                // the first 100 rows starting at offset 0.
                sql = dialect.getLimitString(theQuery, 0, rowLimit);
            } catch (Exception e) {
                // On any failure the error is logged and sql keeps the unlimited rendered query,
                // so the full result is fetched.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                // Closed in finally so the dialect probe never leaves a connection open, whether
                // it succeeded or not.
                DBUtils.closeConnection(conn);
            }
        }

        return processExtraSQL(parameters, sql, calculator, tableDataProviders);
    }

    private String getStatementSql(Calculator calculator) {
        return getStatementSql(calculator, 0);
    }

    public DataModel createDataModel(Calculator calculator, int rowLimit, int timeout) {
        // The SQL is fully built, including plugin rewrites, before any data model is created.
        return createDataModelBySql(calculator, timeout, getStatementSql(calculator, rowLimit));
    }

    /**
     * Creates the model for already-built SQL. The sheet-executor branch receives no timeout; only
     * the default branch uses it.
     */
    private DataModel createDataModelBySql(Calculator calculator, int timeout, String theSQL) {
        DataModel originDataModel;
        DataModelCreator sheetExecutor = SynchronizedLiveDataModelUtils.getSheetExecutor();
        if (sheetExecutor != null) {
            originDataModel = sheetExecutor.createDBDataModel(this, theSQL);
        } else {
            originDataModel = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, theSQL, timeout);
        }
        // With no calculator, the fill-processor plugin is skipped and the raw model is returned.
        if (calculator == null) {
            return originDataModel;
        }
        ExtraClassManagerProvider extraClassManagerProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraClassManagerProvider != null) {
            DataModelFillProcessor dataModelFillProcessor = (DataModelFillProcessor) extraClassManagerProvider.getSingle("DataModelFillProcessor");
            if (dataModelFillProcessor != null && getDatabase() != null) {
                // Cache key is the connection feature plus the SQL; for example, feature "F" and
                // SQL "select 1" give "F[SQL:select 1]", so identical SQL on the same connection
                // feature shares an entry.
                String cacheKey = getDatabase().feature().concat("[SQL:" + theSQL + "]");
                ObjectHolder originObject = new ObjectHolder(originDataModel);
                return dataModelFillProcessor.getOrCreate(originObject, cacheKey).get(DataModel.class);
            }
        }
        return originDataModel;
    }

    @Override
    public DataModel createDataModel(Calculator calculator, int rowLimit) {
        // Timeout 0 is passed on to the default model creator.
        return createDataModel(calculator, rowLimit, 0);
    }

    /**
     * 返回匹配limit大小的数据model
     *
     * @param calculator 当前计算器容器
     * @param limit      查询多少行
     * @return 数据模型
     */
    @Override
    public DataModel createLimitDataModel(Calculator calculator, int limit) {
        // Uses the limit-aware SQL builder with timeout 0.
        return createDataModelBySql(calculator, 0, getStatementSqlByLimit(calculator, limit));
    }


    /**
     * Without the plugin agent an empty set is returned, so both provider loops simply do nothing.
     */
    private Set<TableDataProvider> getTableDataProviders() {
        ExtraClassManagerProvider managerProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (managerProvider == null) {
            return new HashSet<TableDataProvider>();
        }
        return managerProvider.getArray("TableDataProvider", EscapeSqlHelper.getInstance());
    }

    /**
     * Providers run in set iteration order, each seeing the SQL as rewritten by earlier ones; an
     * empty result keeps the previous SQL rather than blanking it.
     */
    private String processExtraSQL(Parameter[] parameters, String sql, Calculator cal, Set<TableDataProvider> tableDataProviders) {
        String tempSQL;
        for (TableDataProvider tableDataProvider : tableDataProviders) {
            tempSQL = tableDataProvider.processTableDataSQL(parameters, sql, cal);
            if (StringUtils.isNotEmpty(tempSQL)) {
                sql = tempSQL;
            }
        }
        return sql;
    }

    /**
     * Runs before template rendering, so values changed here affect the rendered query.
     */
    private void processExtraParas(Parameter[] parameters, Calculator cal, Set<TableDataProvider> tableDataProviders) {
        for (TableDataProvider tableDataProvider : tableDataProviders) {
            tableDataProvider.processParametersBeforeAnalyzeSQL(parameters, cal);
        }
    }

    /**
     * 创建一个可缓存数据库查询结果的DBResultSet
     * <p>
     * maxMemRowCount小于0的时候使用内存缓存; 否则结果行数已知且小于maxMemRowCount时使用内存缓存, 其余使用硬盘缓存.
     *
     * @param database        数据连接
     * @param query           查询语句
     * @param maxMemRowCount  最大内存行数
     * @return 数据模型
     */
    public static AbstractDBDataModel createCacheableDBResultSet(
            Connection database, String query, long maxMemRowCount) {
        // The disk-backed model is built first because its shortcutGetRowCount decides the choice.
        // For example, with maxMemRowCount 1000: a count of 200 switches to memory, a count of
        // 5000 stays on disk, and an unknown count (-1) stays on disk. With any negative
        // maxMemRowCount, memory is chosen without counting.
        AbstractDBDataModel result = new DiskCacheDBDataModel(database, query);

        if (maxMemRowCount < 0) {
            result = new MemCachedDBDataModel(database, query);
        } else {
            int counter = result.shortcutGetRowCount();
            if (counter >= 0) {
                if (counter < maxMemRowCount) {
                    result = new MemCachedDBDataModel(database, query);
                }
            }
        }

        return result;


    }

    @Override
    protected Parameter[] processParameters(Calculator calculator) {
        // When no parameters are stored yet, they are parsed from the query and stored, and the
        // stored ones are then evaluated. A query without parameters
        // leaves the list empty, so parsing repeats on each call.
        Collection anes = parameters.get();
        if (anes.size() == 0) {
            Parameter[] params = ParameterHelper.analyze4Parameters(getQuery(), false);
            parameters.set(ArrayUtils.toList(params));
            anes = parameters.get();
        }
        // The stored parameters are evaluated against the calculator and returned as a fresh
        // Parameter array for this call.
        return Parameter.providers2Parameter(Calculator.processParameters(calculator, (ParameterProvider[]) anes.toArray(new Parameter[anes.size()])));
    }

    /**
     * 获取最新的查询语句
     *
     * @param parameters 参数
     * @return 最新的查询语句
     */
    protected String getNewQuery(Parameter[] parameters) {
        // Renders the stored query as a template using the given parameter values.
        return ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), parameters);
    }

    /**
     * 读取XMLable子对象.从某个节点下读取对应的属性。
     * <p>
     * 继承需要复写这个方法读取自己的属性。
     *
     * @param reader XML读取流
     */
    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads its shared elements first; each call then handles the one child
        // node under the reader by its tag name.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Attributes".equals(tagName)) {
                // Missing attributes fall back to share false and maxMemRowCount -1, matching the
                // field defaults.
                this.setShare(reader.getAttrAsBoolean("share", false));
                this.setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
            } else if ("Connection".equals(tagName) || "Database".equals(tagName)) {
                String className = reader.getAttrAsString("class", null);
                // A connection element without a class attribute is ignored, keeping the current
                // connection.
                if (className != null) {
                    this.setDatabase(TableDataXmlUtils.readXMLConnection(reader));
                }
            } else if ("Query".equals(tagName)) {
                String query;
                // A null element value leaves the current query unchanged; the PageQuery branch
                // below follows the same rule.
                if ((query = reader.getElementValue()) != null) {
                    this.setQuery(query);
                }
            } else if ("PageQuery".equals(tagName)) {
                String query;
                if ((query = reader.getElementValue()) != null) {
                    this.setPageQuerySql(query);
                }
            } else if ("DataQuery".equals(tagName)) {
                // Without the extra-class plugin agent or a registered DataQueryProcessor, the
                // DataQuery element is skipped.
                readQueryText(reader);
            }
        }
    }

    private void readQueryText(XMLableReader reader) {
        ExtraClassManagerProvider extraClassManagerProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraClassManagerProvider != null) {
            DataQueryProcessor dataQueryProcessor = (DataQueryProcessor) extraClassManagerProvider.getSingle("DataQueryProcessor");
            if (dataQueryProcessor != null) {
                // A new instance is taken from the registered prototype, so each table data reads
                // into and owns its own processor.
                dataQueryProcessor = dataQueryProcessor.newInstance();
                dataQueryProcessor.readXML(reader);
                this.dataQueryProcessor.set(dataQueryProcessor);
            }

        }
    }

    /**
     * 输出子对象DBTableData的字符串
     *
     * @param writer XML写入流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Attributes is always written; share appears only when true, which readXML restores
        // through its false default.
        super.writeXML(writer);
        writer.startTAG("Attributes");
        if (share.get()) {
            writer.attr("share", isShare());
        }
        writer.attr("maxMemRowCount", getMaxMemRowCount());
        writer.end();

        if (database.get() != null) {//有可能为空,要处理此情况
            TableDataXmlUtils.writeXMLConnection(writer, database.get());
        }

        // Query is written even when empty, so an empty query survives a round trip.
        writer.startTAG("Query").textNode(getQuery()).end();
        if (pageQuerySql != null) {
            writer.startTAG("PageQuery").textNode(getPageQuerySql()).end();
        }
        if (this.dataQueryProcessor.get() != null) {
            // The processor writes its own XML, which readXML hands back to it through the
            // DataQuery tag.
            this.dataQueryProcessor.get().writeXML(writer);
        }
    }

    /**
     * 返回数据连接和查询语句的描述
     */
    @Override
    public String toString() {
        return this.database + "[Query:" + getQuery() + "]";
    }

    /**
     * 克隆对象。
     *
     * @throws CloneNotSupportedException 如果有对象不支持克隆
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies field references, so each holder is replaced by its clone, keeping
        // the copy's setters from writing into the source's holders.
        DBTableData result = (DBTableData) super.clone();

        result.database = (Conf<Connection>) this.database.clone();

        result.query = (Conf<String>) this.query.clone();
        result.share = (Conf<Boolean>) this.share.clone();
        result.maxMemRowCount = (Conf<Integer>) this.maxMemRowCount.clone();
        result.pageQuerySql = (Conf<String>) this.pageQuerySql.clone();
        // The processor holder is cloned as well, even when no processor is set.
        result.dataQueryProcessor = (Conf<DataQueryProcessor>) this.dataQueryProcessor.clone();
        return result;
    }

    /*
    * 表单数据字典中无权限的查询
    */
    @Override
    public void registerNoPrivilege(ArrayList<String> noPrivilege, String nodb, String dictname) {
        Connection con = this.getDatabase();
        // Only a named connection whose name equals nodb adds dictname; every other connection
        // type adds nothing.
        if (con instanceof NameDatabaseConnection && ComparatorUtils.equals(nodb, ((NameDatabaseConnection) con).getName())) {
            noPrivilege.add(dictname);
        }
    }

    /**
     * 比较两个对象是否相等
     *
     * @param o 要比较的对象。
     * @return 如果两个对象是相等的，返回true。
     */
    @Override
    public boolean equals(Object o) {
        // Fields are compared through their holders, after the type check and the superclass
        // comparison.
        return o instanceof DBTableData &&
                super.equals(o) &&
                ComparatorUtils.equals(query, ((DBTableData) o).query) &&
                ComparatorUtils.equals(database, ((DBTableData) o).database) &&
                ComparatorUtils.equals(maxMemRowCount, ((DBTableData) o).maxMemRowCount) &&
                ComparatorUtils.equals(pageQuerySql, ((DBTableData) o).pageQuerySql) &&
                ComparatorUtils.equals(dataQueryProcessor, ((DBTableData) o).dataQueryProcessor);
    }

    /**
     * 返回这个数据集的数据获取处理器
     *
     * @return 这个数据集的数据获取处理器
     */
    public DataQueryProcessor getDataQueryProcessor() {
        return dataQueryProcessor.get();
    }

    public void setDataQueryProcessor(DataQueryProcessor dataQueryProcessor) {
        this.dataQueryProcessor.set(dataQueryProcessor);
    }

    @Override
    public DataCacheKey getDataCacheKey(Calculator calculator) {
        // The key is built from the query template rendered with the calculator only, without
        // parameter processing or provider rewrites; equal rendered text gives equal keys.
        String currentQuery = TemplateUtils.renderTpl(calculator, getQuery());
        return new StringDataCacheKey(currentQuery);
    }

    /**
     * Value key wrapping rendered query text; equality and hash both depend only on that text.
     */
    private static class StringDataCacheKey implements DataCacheKey {

        private final String query;

        StringDataCacheKey(String query) {
            this.query = query;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Exact class match, so subclasses never compare equal to this key.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            StringDataCacheKey that = (StringDataCacheKey) o;

            return ComparatorUtils.equals(this.query, that.query);

        }

        @Override
        public int hashCode() {
            // A null query hashes to 0, consistent with equals treating two null queries as equal.
            return query != null ? query.hashCode() : 0;
        }
    }
}
