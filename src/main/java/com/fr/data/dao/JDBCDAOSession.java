/*
 * Maps Java objects to database rows over JDBC by building Insert, Update, Delete and Select
 * statements through DaoMapperUtils from the manager's ObjectTableMapper for each class, then
 * running them on a shared JDBCDataAccessObjectTemplate. Every public operation first asserts that
 * the class, or the ClassArrayKey of a link table, is mapped, and then obtains the template from
 * getJDBCTemplate. That template is bound either to the connection opened by beginTransaction or
 * to a fresh connection from the manager. Callers that need atomic work must call
 * beginTransaction, then run their operations, then commit or rollback, and finally
 * closeTransaction. Relations come in two kinds: direct ones, held in a foreign-key column on the
 * related class's table, and indirect ones, held in a link table with one id column per
 * participating class. The database dialect is detected lazily and cached; it parses column values
 * and classifies unique-constraint violations.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.dao.page.Page;
import com.fr.data.dao.page.PageConfiguration;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于JDBC数据访问对象获取、操纵会话
 */
public class JDBCDAOSession implements DataAccessObjectSession {

    /**
     * Source of connections, mapping lookups, Oracle detection and the transfer-state flag; every
     * operation depends on it, and it is fixed at construction.
     */
    private JDBCDataAccessObjectOperator manager = null;
    /**
     * Created on first use and then reused for the life of the session; getJDBCTemplate overwrites
     * its connection, transaction flag and dialect on every call, so they always reflect the
     * current session state.
     */
    private JDBCDataAccessObjectTemplate JDBCDataAccessObjectTemplate = null;
    /**
     * Stays null until getDialect detects a dialect successfully. A failed detection leaves it
     * null, so the next call tries again instead of caching the default dialect.
     */
    private Dialect dialect = null;

    //事务会话使用的数据库链接，未开启事务时为空
    private Connection conn = null;

    /**
     * Set only by the constructors. The one-argument constructor sets it to DatabaseAction.NORMAL.
     */
    private DatabaseAction action = null;

    /**
     * Starts as true. When it is false, getJDBCTemplate marks the template as non-transactional
     * even while a session connection is open.
     */
    private boolean transaction = true;

    public JDBCDAOSession(JDBCDataAccessObjectOperator jdbcDataAccessObjectManager) {
        // Convenience constructor that uses DatabaseAction.NORMAL for the action.
        this(jdbcDataAccessObjectManager, DatabaseAction.NORMAL);
    }

    public JDBCDAOSession(JDBCDataAccessObjectOperator jdbcDataAccessObjectManager, DatabaseAction action) {
        this.manager = jdbcDataAccessObjectManager;
        this.action = action;
    }

   /**
    * Throws if a connection is already held, so each beginTransaction must be matched by
    * closeTransaction before the next one. Commit and rollback alone leave conn set.
    */
   @Override
    public void beginTransaction() throws Exception {
        if (conn != null) {
            throw new DAOException("Session already started!");
        }

        // While this connection is held, getJDBCTemplate routes every statement through it, so all
        // operations up to commit or rollback share one unit of work.
        this.conn = manager.createConnection();

        //关闭自动提交
        this.conn.setAutoCommit(false);
    }

    /**
     * Commits on the session connection but keeps it open and assigned. Statements issued
     * afterwards still run on it until closeTransaction.
     */
    @Override
    public void commit() throws Exception {
        if (conn == null) {
            throw new DAOException("No transaction started!");
        }

        conn.commit();
    }

    /**
     * Requires beginTransaction first, as commit does. It discards the uncommitted statements but
     * does not release the connection.
     */
    @Override
    public void rollback() throws Exception {
        if (conn == null) {
            throw new DAOException("No transaction started!");
        }

        conn.rollback();
    }

    /**
     * Clearing conn makes getJDBCTemplate go back to a fresh connection per call, and lets
     * beginTransaction be called again.
     */
    @Override
    public void closeTransaction() {
        DBUtils.closeConnection(conn);
        this.conn = null;
    }

    /**
     * Last-resort cleanup when closeTransaction was never called. It is synchronized with the same
     * monitor so the close and the clearing of conn happen together.
     */
    @Override
    public void finalize() throws Throwable {
        synchronized (this) {
            super.finalize();

            //执行一次DB.closeConnection
            DBUtils.closeConnection(conn);
            this.conn = null;
        }
    }

    /**
     * 获取从数据库类型适配对象
     * @return 方言适配对象
     */
    protected Dialect getDialect() {
        //保证dialect只被初始化一次
        if (dialect == null) {
            // This connection exists only for dialect detection. The finally block closes it
            // whether detection succeeds or throws.
            Connection connection = null;
            try {
                connection = manager.createConnection();

                // The result is cached in the field only on this success path. Later calls return
                // it without opening another connection.
                dialect = DialectFactory.generateDialect(connection);

                return dialect;
            } catch (Exception e) {
                //默认返回系统自带的方言类型
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                if (connection != null) {
                    DBUtils.closeConnection(connection);
                }
            }

            //返回默认方言
            return DialectFactory.getDefaultDialect();
        } else {
            // Cached path: no database access.
            return dialect;
        }
    }

    /**
     * 获取数据库操作模版
     * @return JDBC数据接入对象模版
     * @throws Exception
     */
    private JDBCDataAccessObjectTemplate getJDBCTemplate() throws Exception {
        // The template object is created once per session. Only its settings change between calls.
        if (JDBCDataAccessObjectTemplate == null) {
            JDBCDataAccessObjectTemplate = new JDBCDataAccessObjectTemplate();
        }

        //会话开启状态，使用当前conn
        if (conn != null) {
            // Binding the session connection makes this statement part of the caller's open
            // transaction.
            JDBCDataAccessObjectTemplate.setConn(conn);
            JDBCDataAccessObjectTemplate.setTransaction(true);
        } else {
            //暂时只有会话中執行事务
            JDBCDataAccessObjectTemplate.setConn(manager.createConnection());
            // Outside a session, every call gets a new connection from the manager. For example, a
            // paged list opens one for the page query and another for the count.
            JDBCDataAccessObjectTemplate.setTransaction(false);
        }

        //是否继承外部事务
        if (!transaction) {
            // Applied after both branches, so it overrides the true that was set for an open
            // session.
            JDBCDataAccessObjectTemplate.setTransaction(false);
        }

        //设置适合当前数据库的Column方言适配器
        JDBCDataAccessObjectTemplate.setDialect(getDialect());

        // Returns the shared template object, so a later getJDBCTemplate call rebinds the instance
        // that earlier callers received.
        return JDBCDataAccessObjectTemplate;
    }

    /**
     * 将对象插入数据库中保存
     * @param obj 待插入对象
     * @throws DAOException
     */
    @Override
    public void insert(Object obj) throws DAOException {
        // A null obj fails here with a NullPointerException before any mapping check.
        Class objClass = obj.getClass();

        manager.assertIsInMapping(objClass);

        try {
            boolean isOracle = manager.isOracleDatabaseConnection();

            // Built from the object's current field values through ObjectFVG. The Oracle flag lets
            // DaoMapperUtils shape the insert for that database.
            Insert insert = DaoMapperUtils.createInsert(manager.getObjectMapper(objClass),
                    new ObjectFVG(obj), isOracle, this);

            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            // The false argument asks for no generated key, which is why insert returns nothing,
            // unlike saveData.
            operator.execute(insert, false);
        } catch (SQLException e) {
            // A unique-constraint violation is swallowed here, so a duplicate insert returns
            // normally. When the dialect cannot classify violations at all, every SQLException is
            // thrown.
            final Dialect dialect = this.getDialect();
            if (!dialect.supportsUniqueViolationExceptionCheck() ||
                    !dialect.isUniqueViolationException(e)) {
                throw new DAOException(e);
            }
        } catch (Exception e) {
            // Any non-SQL failure, such as a statement-building error, is wrapped in a
            // DAOException.
            throw new DAOException(e);
        }
    }

    /*
     * 保存对象之后，将自动产生的ID值写入相应的字段。
     */
    @Override
    public long save(Object obj) throws DAOException {
        // saveData returns 0 when a duplicate was swallowed, and 0 is never written back. For
        // example, a result of 42 sets obj.id to 42 unless the manager is in transfer state.
        final long result = saveData(obj);

        if (result != 0 && !manager.isTransferState()) {
            try {
                // Writes to a field literally named "id", not to the mapper's primary-key field
                // name. Classes whose key field has another name make this call throw.
                StableUtils.setPrivateFieldValue(obj, "id", result);
            } catch (Exception e) {
                throw new DAOException(e);
            }
        }

        return result;
    }

    /**
     * 保存对象，不回写自动产生的ID
     */
    @Override
    public long transfer(Object obj) throws DAOException {
        // Same insert as save, but the generated key is only returned and the object is left
        // unchanged.
        return saveData(obj);
    }

    /**
     * Shared by save and transfer. It returns the generated key as a long, or 0 for a unique
     * violation that the dialect can detect.
     */
    private long saveData(Object obj) {
        Class objClass = obj.getClass();

        manager.assertIsInMapping(objClass);

        Serializable key = null;

        try {
            boolean isOracle = manager.isOracleDatabaseConnection();

            Insert insert = DaoMapperUtils.createInsert(manager.getObjectMapper(objClass),
                    new ObjectFVG(obj), isOracle, this);

            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            // The true argument requests the generated key back from the template.
            key = operator.execute(insert, true);
        } catch (SQLException e) {
            final Dialect dialect = this.getDialect();
            // If the dialect cannot classify violations, this block does not throw. key then stays
            // null, and the check below turns the failure into an "Unknown Error" DAOException.
            if (dialect.supportsUniqueViolationExceptionCheck()) {
                //唯一约束冲突时只记录日志，不向上抛
                if (dialect.isUniqueViolationException(e)) {
                    FineLoggerFactory.getLogger().error(e.getMessage());
                    // A duplicate yields 0, which save and saveOrUpdate treat as success because
                    // they test the result with >= 0.
                    return 0;
                }
                throw new DAOException(e);
            }
        } catch (Exception e){
            throw new DAOException(e);
        }

        if (key == null) {
            throw new DAOException("Unknown Error, can not get the identifier!");
        }

        // The generated key must be a Number; any numeric type is narrowed through longValue.
        final Number id = (Number) key;

        return id.longValue();
    }

    /**
     * 将对象更新到数据库中保存
     * @param obj 待更新对象
     * @return
     * @throws DAOException
     */
    @Override
    public boolean saveOrUpdate(Object obj) throws DAOException {
        // Stays -1 when the class has no primary-key mapping, which sends the object down the
        // insert path.
        long id = -1;
        final Class objClass = obj.getClass();
        manager.assertIsInMapping(objClass);
        
        final FieldColumnMapper column = manager.getObjectMapper(objClass).getPrimaryKey();
        if (column != null) {
            try {
                // A null key value causes a NullPointerException on the next line. The catch block
                // wraps it as a DAOException.
                final Number cur = (Number) StableUtils.getPrivateFieldValue(obj, column.getFieldName());
                id = cur.longValue();
            } catch (Exception e) {
                throw new DAOException(e);
            }
        }

        if (id < 0) {
            // A negative id marks an unsaved object, for example the -1 that
            // addOrRemoveDirectRelation writes. The insert succeeds even when a duplicate is
            // swallowed, because that returns 0.
            return save(obj) >= 0;
        } else {
            /**
             * 1. 对于有id，且在数据库中存在相应的记录的对象, 直接update。
             * 2. 对于有id，但在数据库中不存在相应的记录：
             * 2.1 存在老的兼容处理器时，仍然update。
             * 2.2 否则调用save。
             */
            List persistentObjects = listByFieldValue(objClass, "id", id);
            if (isCompatibleOldWay() || (persistentObjects != null && !persistentObjects.isEmpty())) {
                // In compatibility mode, the update runs even when no row exists. It then affects
                // zero rows and returns false instead of inserting.
                return update(obj);
            }

            return save(obj) >= 0;
        }
    }

    //是否注册了老的兼容处理器JDBCSaveUpdateProcessor
    private boolean isCompatibleOldWay() {
        // Compatibility mode is on only when the ExtraCore plugin agent exists and has a single
        // registered under "JDBCSaveUpdateProcessor".
        final ExtraClassManagerProvider provider =
                (ExtraClassManagerProvider)PluginModule.getAgent(PluginModule.ExtraCore);

        return  provider != null && provider.getSingle("JDBCSaveUpdateProcessor") != null;
    }

    /**
     * 将对象更新到数据库中保存
     * @param obj 待更新对象
     * @return
     * @throws DAOException
     */
    @Override
    public boolean update(Object obj) throws DAOException {
        Class objClass = obj.getClass();

        manager.assertIsInMapping(objClass);

        try {
            // DaoMapperUtils builds the SET and key condition from the object's current field
            // values.
            Update update = DaoMapperUtils.createUpdate(obj, manager.getObjectMapper(objClass), this);

            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            // Returns true only when at least one row changed. A missing row gives false rather
            // than an exception.
            return operator.executeUpdate(update) > 0;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    public boolean updateRelation(Class from, RelationFCMapper mapper, long id, Map<Class, Object> objMap)
            throws DAOException {
        // A negative id, a null map or an empty map returns false without touching the database.
        if (id < 0 || objMap == null || objMap.size() <= 0) {
            return false;
        }

        // The link table is keyed by the owning class together with the indirectly related
        // classes.
        final ClassArrayKey classKey = ClassArrayKey.getInstance(from, mapper.getIndirectRelatedClass());

        manager.assertIsInMapping(classKey);

        ObjectTableMapper tableMapper = manager.getObjectMapper(classKey);

        final FieldColumnMapper pk = tableMapper.getPrimaryKey();
        if(pk == null){
            throw new DAOException("No Primary Key in " + classKey.toString() + "'s Mapping info.");
        }

        // Rekeys each entry from its Class to DAOUtils.getClassNameWithOutPath of that class. The
        // same form is used for the link table's field keys in hasRelation and
        // addOrRemoveIndirectRelation.
        final Map valueByClassName = new HashMap(objMap.size());
        final Iterator itr = objMap.entrySet().iterator();
        while(itr.hasNext()){
            final Map.Entry entry = (Map.Entry)itr.next();
            final Class key = (Class)entry.getKey();
            final Object value = entry.getValue();

            valueByClassName.put(DAOUtils.getClassNameWithOutPath(key), value);
        }

        try {
            // Limits the update to the link row whose primary key equals id.
            Update update = DaoMapperUtils.createUpdate(tableMapper, valueByClassName, pk, new Long(id), this);

            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            return operator.executeUpdate(update) > 0;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    public boolean update(Class objClass, long id, Map<String, Object> fVMap)
            throws DAOException {
        // Nothing to set, so the method returns false before any mapping check.
        if (fVMap == null || fVMap.size() <= 0) {
            return false;
        }

        manager.assertIsInMapping(objClass);

        ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        final FieldColumnMapper fcMapper = tableMapper.getPrimaryKey();
        if (fcMapper == null) {
            throw new DAOException("No Primary Key in " + objClass.getName() + "'s Mapping info.");
        }

        try {
            // The update targets the single row whose primary key equals id. Success means at
            // least one affected row.
            Update update = DaoMapperUtils.createUpdate(tableMapper, fVMap, fcMapper, new Long(id), this);

            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            return operator.executeUpdate(update) > 0;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    public boolean update(Class objClass, Map<String, Object> fVMap)
            throws DAOException {
        if (fVMap == null || fVMap.size() <= 0) {
            return false;
        }

        manager.assertIsInMapping(objClass);

        ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        try {
            // Passes null for the key mapper and id, so this method adds no primary-key condition
            // to the update.
            Update update = DaoMapperUtils.createUpdate(tableMapper, fVMap, null, null, this);

            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            return operator.executeUpdate(update) > 0;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }


    /*
     * 根据主键加载相应id的对象
     */
    @Override
    public Object load(final Class objClass, long id) throws DAOException {
        manager.assertIsInMapping(objClass);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        final FieldColumnMapper primaryKey = tableMapper.getPrimaryKey();

        if (primaryKey == null) {
            throw new DAOException("No Primary Key in " + objClass.getName() + "'s Mapping info.");
        }

        try {
            // Selects by the mapped primary key with the given id.
            Select select = DaoMapperUtils.createLoadSelect(primaryKey, id, tableMapper, this);
            
            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            Object result = operator.executeQuery(select, new ResultSetExtractor() {
                @Override
                public Object extractData(ResultSet rs) throws Exception {
                    // Only the first row is mapped. With no match the method returns null instead
                    // of throwing.
                    if (rs.next()) {
                        return DaoMapperUtils.extractResultSet(rs, objClass, tableMapper, JDBCDAOSession.this);
                    }

                    return null;
                }
            });

            return result;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Common runner for the list methods: it executes the prepared select and maps every row to
     * objClass in result order. An empty result gives an empty list.
     */
    private <T> List<T> __list_by_sql__(final Class<? extends T> objClass, Select select) throws DAOException {
        manager.assertIsInMapping(objClass);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        try {
            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            List<T> objs = operator.executeQuery(select, new ResultSetExtractor<List<T>>() {
                @Override
                public List<T> extractData(ResultSet rs) throws Exception {
                    List<T> objs = new ArrayList<T>();

                    while (rs.next()) {
                        // The unchecked cast relies on extractResultSet producing an instance of
                        // objClass.
                        objs.add((T) DaoMapperUtils.extractResultSet(rs, objClass, tableMapper,JDBCDAOSession.this));
                    }

                    return objs;
                }
            });

            return objs;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }
    
    @Override
    public <T> List<T> listByFieldsAndSort(Class<T> objClass, String[] fields, Object[] values,
    							int[] operators, String sortColumn, boolean asc) throws DAOException {
        manager.assertIsInMapping(objClass);

        SortInfo sortInfo = new SortInfo();
        // A null sortColumn leaves sortInfo empty, so rows come back in the database's order.
        if (sortColumn != null) {
            sortInfo.addSortInfo(sortColumn, asc); 
        }
        // If any of the three arrays is null, the filter is ignored and all rows are returned,
        // sorted.
        if(isNullGroup(fields, values, operators)) {
            return list(objClass, sortInfo);
        } else if (!isValidGroup(fields, values, operators)) {
        	// Arrays of different lengths give an empty list rather than an error. For example, 2
        	// fields with 1 value return [].
        	return new ArrayList<T>();
        }

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        Select select = DaoMapperUtils.createAllSelect(tableMapper, sortInfo);

        Where where = new Where();

        for (int i = 0; i < fields.length; i++) {
            // Each name in fields must be a mapped field. An unknown name yields a null mapper,
            // and the next line fails with a NullPointerException.
            FieldColumnMapper fcMapper = tableMapper.findFCMapperByFieldName(fields[i]);
            where.addColumn(fcMapper.getColumnName(), fcMapper.getType(), operators[i], values[i]);
        }

        select.setWhere(where);

        // The class is asserted again inside __list_by_sql__. This is harmless, since the mapping
        // lookup is repeated only for the check.
        return __list_by_sql__(objClass, select);
    }

    private boolean isValidGroup(String[] fields, Object[] values, int[] operators) {
        return fields.length == values.length && fields.length == operators.length;
    }

    private boolean isNullGroup(String[] fields, Object[] values, int[] operators) {
        return fields == null || values == null || operators == null;
    }

    @Override
    public List<Object> listFieldValue(Class objClass, String fieldName) throws Exception {
        manager.assertIsInMapping(objClass);

        // A null name returns an empty list. So does a name that matches no column.
        if (fieldName == null) {
            return new ArrayList<Object>();
        }

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);
        final FieldColumnMapper[] fcMappers = tableMapper.getFieldColumnMappers();
        int index = -1;

        for (int i = 0; i < fcMappers.length; i++) {
            // Despite the parameter name, the match is against column names and ignores case. For
            // example, "NAME" matches a column "name".
            if (fieldName.equalsIgnoreCase(fcMappers[i].getColumnName())) {
                index = i;

                break;
            }
        }

        if (index == -1) {
            return new ArrayList<Object>();
        }

        final int finalIndex = index;
        // Plain SQL with no WHERE: every row of the table is read. The given name, in its original
        // case, is quoted through the dialect.
        String sql = "SELECT " + this.getDialect().column2SQL(fieldName) +
                " FROM " + this.getDialect().table2SQL(tableMapper.getTable());

        List<Object> values = getJDBCTemplate().query(sql,
                new ResultSetExtractor<List<Object>>() {
                    @Override
                    public List<Object> extractData(ResultSet rs) throws Exception {
                        List<Object> columnValues = new ArrayList<Object>();
                        while (rs.next()) {
                            Object value;
                            //VARCHAR类型按字符串读取
                            if (fcMappers[finalIndex].getType() == Types.VARCHAR) {
                                value = rs.getString(fcMappers[finalIndex].getColumnName());
                            } else {
                                value = rs.getObject(fcMappers[finalIndex].getColumnName());
                            }
                            // Each row's value passes through the mapper's value2Field with a
                            // fresh session from manager.startSession(). Only non-null results are
                            // then parsed by the dialect.
                            value = fcMappers[finalIndex].value2Field(value, manager.startSession());
                            if (value != null) {
                                value = convertDBValueToFieldValue(value, fcMappers[finalIndex].getType());
                            }
                            columnValues.add(value);
                        }
                        return columnValues;
                    }
                });

        return values;
    }

    @Override
    public <T> List<T> listByFieldValue(final Class<T> objClass, String fieldName,
                                        Object fieldValue) throws DAOException {
    	// Operator 0 is the default comparison passed to createSelectByField.
    	return listByFieldValue(objClass, fieldName, fieldValue, 0);
    }
    
    @Override
    public <T> List<T> listByFieldValue(final Class<T> objClass, String fieldName,
    		Object fieldValue, int operator) throws DAOException {
        manager.assertIsInMapping(objClass);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        Select select = null;
        try {
            // The false argument is passed through unchanged to createSelectByField.
            // Statement-building failures are wrapped in a DAOException.
            select = DaoMapperUtils.createSelectByField(fieldName, fieldValue, operator, tableMapper, this, false);
        } catch (Exception e) {
            throw new DAOException(e);
        }

        return __list_by_sql__(objClass, select);
    }

    @Override
    public <T> List<T> listByFieldValues(final Class<T> objClass, Map<String, Object> fVMap) throws DAOException {
        manager.assertIsInMapping(objClass);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        Select select;
        try {
            // All entries in fVMap become the select's conditions through
            // createSelectAllByMoreInfo.
            select = DaoMapperUtils.createSelectAllByMoreInfo(tableMapper, fVMap, this);
        } catch (Exception e) {
            throw new DAOException(e);
        }

        return __list_by_sql__(objClass, select);
    }


    @Override
    public List<Object> listByFieldValues4MVFilter(final Class objClass, Map<String, Object> fVMap) throws DAOException {
        manager.assertIsInMapping(objClass);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        try {
            // DaoMapperUtils may return null SQL for the map. That case gives an empty list, with
            // no query run.
            String selectSQL = DaoMapperUtils.createSelectSQLByListFiledValue(fVMap, tableMapper, this.getDialect(), this);
            if(selectSQL == null){
                return new ArrayList<Object>(2);
            }

            // Runs as raw SQL text through query rather than as a Select object. Each row is
            // mapped to objClass.
            List<Object> objs = getJDBCTemplate().query(selectSQL, new ResultSetExtractor<List<Object>>() {
                @Override
                public List<Object> extractData(ResultSet rs) throws Exception {
                    List<Object> objs = new ArrayList<Object>();

                    while (rs.next()) {
                        objs.add(DaoMapperUtils.extractResultSet(rs, objClass, tableMapper, JDBCDAOSession.this));
                    }

                    return objs;
                }
            });

            return objs;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    public <T> List<T> list(Class<? extends T> objClass) throws DAOException {
        manager.assertIsInMapping(objClass);

        // A null sort gives an unordered select of every row.
        Select select = DaoMapperUtils.createAllSelect(manager.getObjectMapper(objClass), null);
        return __list_by_sql__(objClass, select);
    }

    @Override
    public <T> Page<T> list(final Class<? extends T> objClass, PageConfiguration config) {
        // Paged listing without sort information.
        return list(objClass,null, config);
    }

    @Override
    public <T> Page<T> list(Class<? extends T> objClass, SortInfo sortInfo, PageConfiguration config) {
        manager.assertIsInMapping(objClass);

        // createPageSelect may or may not restrict rows in SQL. getPage below checks the result
        // size and slices in memory when needed.
        Select select = DaoMapperUtils.createPageSelect(manager.getObjectMapper(objClass), sortInfo, config);
        List<T> objs = __list_by_sql__(objClass, select);

        // The total comes from a separate COUNT query. It can disagree with objs if rows change
        // between the two statements outside a transaction.
        int rowsCount = count(objClass);
        return getPage(config, objs, rowsCount);
    }

    /**
     *
     * @param objClass
     * @return  the count(*) of the class's mirror object in relational data base
     *
     * */
    public int count(final Class<?> objClass) {
        // Returns the first column of the first row of a count select, or 0 when no row comes
        // back.
        manager.assertIsInMapping(objClass);

        Select select = DaoMapperUtils.createCountAllSelect(manager.getObjectMapper(objClass));

        try {
            final int count = getJDBCTemplate().executeQuery(select, new ResultSetExtractor<Integer>() {
                @Override
                public Integer extractData(ResultSet rs) throws Exception {

                    int count = 0;
                    if(rs.next()){
                        count = rs.getInt(1);
                    }
                    return count;
                }
            });

            return count;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    private <T> Page<T> getPage(PageConfiguration config,List<T> objs,int count) {
        // More rows than a page means the database did not page, so the page is cut out of the
        // full list here.
        if(!isPaged(config, objs)){
            objs = manualPaging(config, objs);
        }

        return new Page<T>(config, objs, count);
    }

    private <T> List<T> manualPaging(PageConfiguration config,List<T> objs) {
        final int start = config.getStart();
        // Caps end at the list size. For example, 35 rows with start 20 and end 30 give rows 20 to
        // 29, and end 40 would be capped to 35.
        final int end = config.getEnd() > objs.size() ? objs.size() : config.getEnd();
        // subList returns a view backed by the full list. A start beyond the capped end throws
        // from subList.
        return objs.subList(start,end);
    }

    private <T> boolean isPaged(PageConfiguration config,List<T> objs) {
        // A result no larger than one page is treated as already paged. For example, 8 rows with
        // page size 10 are kept as they are.
        return objs.size() <= config.getPageSize();
    }

    @Override
    public <T> List<T> list(Class<T> objClass, SortInfo sortInfo) throws DAOException {
        manager.assertIsInMapping(objClass);

        Select select = DaoMapperUtils.createAllSelect(manager.getObjectMapper(objClass), sortInfo);
        return __list_by_sql__(objClass, select);
    }

    /**
     * 根据关联字段获取相关联的对象
     * 
     * @param objClass 父对象类
     * @param objId 父对象ID
     * @param mapper 关联字段映射
     * @param isToObj 其list中的RelationObject是否取各类的ID值直接转换成DAOBean，在MultiVIDataMap中需要
     * @return Set 与父对象相关联的对象集合
     * @throws DAOException
     */
    @Override
    @SuppressWarnings("unchecked")
    public Set<Object> listSetByRelationField(Class objClass, Object objId, RelationFCMapper mapper, boolean isToObj)
            throws DAOException {
        // Null class, id or mapper is rejected before any database access.
        if (objClass == null || objId == null || mapper == null) {
            throw new DAOException("Arguments is null!");
        }

        // Direct relations read the related table's foreign-key column. Indirect relations read a
        // link table.
        if (mapper.isDirectRelated()) {
            //直接关联,一对多
            return listSetByDirectRelationField(objClass, objId, (DirectRelationFCMapper) mapper);
        } else {
            //非直接关联,多对多
            return listSetByIndirectRelationField(objClass, objId, mapper, isToObj);
        }
    }

    /**
     * 根据直接关联字段获取相关联的对象
     * 
     * @param objClass 父对象类
     * @param objId    父对象ID
     * @param mapper   关联字段映射
     * @return Set 与父对象相关联的对象集合
     * @throws DAOException
     */
    private Set listSetByDirectRelationField(final Class objClass, Object objId,
                                             DirectRelationFCMapper mapper) throws DAOException {
        manager.assertIsInMapping(objClass);
        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        final Class relClass = mapper.getRelatedClass();
        manager.assertIsInMapping(relClass);
        final ObjectTableMapper relTableMapper = manager.getObjectMapper(relClass);

        final Set relObjs = new HashSet();

        // A parent without a primary key cannot be referenced, so the method returns an empty set.
        if (tableMapper.getPrimaryKey() == null) {
            return relObjs;
        }

        try {
            // Selects related rows whose related column equals objId, using operator 0. The
            // results go into a HashSet, so equal objects collapse into one entry.
            Select select = DaoMapperUtils.createSelectByColumn(mapper.getRelatedColumnName(), objId,
                    0, relTableMapper, this, false);
            return getJDBCTemplate().executeQuery(select, new ResultSetExtractor<Set>() {
                @Override
                public Set extractData(ResultSet rs) throws Exception {

                    final Set result = new HashSet();

                    while (rs.next()) {
                        final Object o= DaoMapperUtils.extractResultSet(rs, relClass, relTableMapper, JDBCDAOSession.this);

                        result.add(o);
                    }

                    return result;
                }
            });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * 根据多对多关联字段获取相关联的对象
     * 
     * @param objClass 父对象类
     * @param objId    父对象ID
     * @param mapper   关联字段映射
     * @param isToObj  其list中的RelationObject是否取各类的ID值直接转换成DAOBean，在MultiVIDataMap中需要
     * @return Set 与父对象相关联的对象集合
     * @throws DAOException
     */
    @SuppressWarnings("unchecked")
    private Set listSetByIndirectRelationField(Class objClass, Object objId,
                                               RelationFCMapper mapper, boolean isToObj)
            throws DAOException {
        manager.assertIsInMapping(objClass);
        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        final ClassArrayKey classKey = ClassArrayKey.getInstance(objClass, mapper.getIndirectRelatedClass());
        manager.assertIsInMapping(classKey);

        final ObjectTableMapper relTableMapper = manager.getObjectMapper(classKey);

        // Link table columns minus its own key and the parent's id column leaves one column per
        // related class. For example, columns id, Aid, Bid, Cid give 4 - 2 = 2.
        final int lineLength = relTableMapper.getFieldColumnMapperCount() - 2;
        final Set values = new HashSet();

        if (tableMapper.getPrimaryKey() == null) {
            return values;
        }

        try {
            // The parent's column is named by its short class name plus "id", and the select is
            // asked for with the true flag.
            Select select = DaoMapperUtils.createSelectByColumn(DAOUtils.getClassNameWithOutPath(objClass) + "id", objId,
                    0, relTableMapper, this, true);
            // Each row becomes a Long array. Index 0 is used as the relation id and indexes 1 to
            // lineLength as the related ids.
            final List idValues = makeIdResult(select, lineLength);

            if (isToObj) {
                listSetByIndirectRelationFieldToObj(objClass, idValues, values, lineLength,
                                                    relTableMapper, mapper);
            } else {
                final FieldColumnMapper[] fcMapper = relTableMapper.getFieldColumnMappers();
                final List relatedClass = new ArrayList(lineLength);
                for(int k = 0; k < fcMapper.length; k++){
                    // Collects the related classes from every non-key column whose field name does
                    // not start with the parent's short name. Their order must match the id order
                    // in each row.
                    if(!fcMapper[k].isPrimaryKey() && fcMapper[k].getFieldName().startsWith(DAOUtils.getClassNameWithOutPath(objClass)) == false){
                        final ForeignKeyFCMapper fkMapper = (ForeignKeyFCMapper)fcMapper[k];
                        relatedClass.add(fkMapper.getRelatedClass());
                    }
                }
                
                final ClassArrayKey classes = ClassArrayKey.getInstance(mapper.getIndirectRelatedClass());
                
                for (int i = 0, size = idValues.size(); i < size; i++) {
                    final Long[] idValue = (Long[]) idValues.get(i);
                    
                    final DAOBean[] objects = new DAOBean[lineLength];
                    for (int j = 0; j < lineLength; j++) {
                        // Creates placeholder beans that carry only an id. Each related class
                        // needs an accessible no-argument constructor.
                        DAOBean instance = (DAOBean) ((Class) relatedClass.get(j)).newInstance();
                        instance.setId(idValue[j + 1].longValue());
                        objects[j] = instance;
                    }

                    values.add(RelationObject.getInstance(idValue[0].longValue(), classes, objects, isToObj));
                }
            }

            return values;
        } catch (Exception e) {
            throw new DAOException(e);
        }

    }

    /**
     * Reads lineLength + 1 leading columns of every row as longs. SQL NULL becomes 0 through
     * getLong.
     */
    private List makeIdResult(Select select, final int lineLength) throws Exception {
        List idValues = getJDBCTemplate().executeQuery(select, new ResultSetExtractor<List>() {
            @Override
            public List extractData(ResultSet rs) throws Exception {

                final List result = new ArrayList();

                while (rs.next()) {
                    Long[] id = new Long[lineLength + 1];
                    for (int i = 0; i < (lineLength + 1); i++) {
                        id[i] = new Long(rs.getLong(i + 1));
                    }

                    result.add(id);
                }

                return result;
            }
        });
        return idValues;
    }

    private void listSetByIndirectRelationFieldToObj(Class objClass, List idValues, Set values,
                                               final int lineLength, ObjectTableMapper tableMapper, RelationFCMapper relModelFcMapper) throws Exception {
        // One set of distinct ids per related position, so each related class is loaded with a
        // single query instead of one query per row.
        Set[] idValuesSet = new HashSet[lineLength];
        for (int i = 0; i < lineLength; i++) {
            idValuesSet[i] = new HashSet();
        }        
        for (Iterator itr = idValues.iterator(); itr.hasNext();) {
            Long[] idValue = (Long[]) itr.next();
            for (int i = 0; i < lineLength; i++) {
                // For example, rows [7,1,5] and [8,2,5] give position 0 the ids {1,2} and position
                // 1 the ids {5}.
                idValuesSet[i].add(idValue[i + 1]);
            }
        }
        
        final FieldColumnMapper[] fcMapper = tableMapper.getFieldColumnMappers();
        final List relatedClass = new ArrayList(lineLength);
        for(int k = 0; k < fcMapper.length; k++){
            if(!fcMapper[k].isPrimaryKey() && fcMapper[k].getFieldName().startsWith(DAOUtils.getClassNameWithOutPath(objClass)) == false){
                final ForeignKeyFCMapper fkMapper = (ForeignKeyFCMapper)fcMapper[k];
                relatedClass.add(fkMapper.getRelatedClass());
            }
        }
        
        final Map[] mapValues = new Map[lineLength];
        
        // Fills mapValues[i] with id-to-object maps for position i, in the same order as
        // relatedClass.
        makeValueMaps(mapValues, lineLength, idValuesSet, relatedClass);

        final ClassArrayKey classes = ClassArrayKey.getInstance(relModelFcMapper.getIndirectRelatedClass());

        for (int i = 0, size = idValues.size(); i < size; i++) {
            boolean missingObject = false;

            final Long[] idValue = (Long[]) idValues.get(i);

            final DAOBean[] objects = new DAOBean[lineLength];
            for (int j = 0; j < lineLength; j++) {
                final DAOBean o = (DAOBean) (mapValues[j].get(idValue[j + 1]));
                // If any related object no longer exists, the whole row is dropped rather than
                // producing a partial RelationObject.
                if (o == null) {
                    missingObject = true;
                    break;
                }
                objects[j] = o;
            }

            if (!missingObject) {
                values.add(RelationObject.getInstance(idValue[0].longValue(), classes, objects, true));
            }
        }
    }

    private void makeValueMaps(Map[] maps, final int lineLength, Set[] idValuesSet,
                               List relatedClass) throws Exception {
        
        for (int i = 0; i < lineLength; i++) {
            // Distinct ids for this position are turned into an array and used as the value for
            // the related class's primary-key field.
            Long[] ids = (Long[]) idValuesSet[i].toArray(new Long[idValuesSet[i].size()]);
            
            final Class relatedObjClazz = (Class) relatedClass.get(i);
            manager.assertIsInMapping(relatedObjClazz);                              
            final ObjectTableMapper relatedObjTableMapper = manager.getObjectMapper(relatedObjClazz);

            Map selectInfoMap = new HashMap(2);
            final String fieldName = relatedObjTableMapper.getPrimaryKey().getFieldName();
            selectInfoMap.put(fieldName, ids);
            
            // Builds an IN-style select over those ids. A null result means no query, and an empty
            // map, so every row is treated as missing at this position.
            String selectSQL = DaoMapperUtils.createSelectSQLByListFiledValue(selectInfoMap, relatedObjTableMapper, this.getDialect(), this);
            
            if (selectSQL != null) {
                maps[i] = (HashMap) getJDBCTemplate().query(selectSQL,
                                                                           new ResultSetExtractor() {
                    @Override
                    public Object extractData(ResultSet rs) throws Exception {
                        Map values = new HashMap();

                        while (rs.next()) {
                            // Uses the first result column as the map key. The primary key must
                            // come first in the generated select for the lookups to match.
                            final Long key = new Long(rs.getLong(1));
                            final Object object = DaoMapperUtils.extractResultSet(rs, relatedObjClazz,
                                    relatedObjTableMapper, JDBCDAOSession.this);
                            values.put(key, object);
                        }

                        return values;
                    }
                });
            } else {
                maps[i] = new HashMap(2);
            }
        }      
    }

    @Override
    public void addRelation(Object objId, Class relObjClass, Object relObjId,
                            RelationFCMapper mapper) throws DAOException {
        // Shares its validation and branching with removeRelation, and differs only in the isAdd
        // flag.
        addOrRemoveRelation(objId, relObjClass, relObjId, mapper, true);
    }

    /**
     * 根据多对多关联的条件来获取对应的RelationObject对象，并保存到DAOList中
     * 而且如果关联的表中有除两类对象的id外需要其他参数修改的话使用该方法更方便
     * 判断是否与一组对象间已经有了关联，注意只是针对多对多的情况
     * 
     * @param from  第一类对象
     * @param mapper 关联关系
     * @param fvMap 第一类对象映射成第一类字段名和其相应的值的键值对的Map
     * @return 与对象符合条件的Set<RelationObject>集合
     */
    @Override
    public List<RelationObject> getRelationByMap(final Class from, RelationFCMapper mapper,
                                        Map fvMap) throws DAOException {
        final ClassArrayKey classKey = ClassArrayKey.getInstance(from, mapper.getIndirectRelatedClass());
        manager.assertIsInMapping(classKey);
        final ObjectTableMapper tableMapper = manager.getObjectMapper(classKey);

        final FieldColumnMapper pk = tableMapper.getPrimaryKey();
        if (pk == null) {
            throw new DAOException("No Primary Key in " + classKey.toString()
                    + "'s Mapping info.");
        }

        try {
            // fvMap is matched against the link table through createSelectAllByMoreInfo. Every
            // matching row becomes one RelationObject.
            Select select = DaoMapperUtils.createSelectAllByMoreInfo(tableMapper, fvMap, this);
            List<RelationObject> values = getJDBCTemplate().executeQuery(select, new ResultSetExtractor<List<RelationObject>>() {
                @Override
                public List<RelationObject> extractData(ResultSet rs) throws Exception {

                    final List<RelationObject> values = new ArrayList<RelationObject>();

                    while (rs.next()) {
                        final FieldColumnMapper[] colMapper = tableMapper.getFieldColumnMappers();
                        long id = -1;
                        // One slot for every column except the link table's primary key.
                        final DAOBean[] relatedObjs = new DAOBean[colMapper.length - 1];

                        int k = 0;

                        for (int i = 0; i < colMapper.length; i++) {
                            if (colMapper[i].isPrimaryKey()) {
                                id = rs.getLong(colMapper[i].getColumnName());
                            } else {
                                // Every non-key column of a link table must be a
                                // ForeignKeyFCMapper, or the cast fails and is wrapped as a
                                // DAOException.
                                final ForeignKeyFCMapper fkMapper = (ForeignKeyFCMapper) colMapper[i];
                                final DAOBean instance = (DAOBean) fkMapper.getRelatedClass().newInstance();
                                
                                instance.setId(rs.getLong(colMapper[i].getColumnName()));
                                relatedObjs[k] = instance;
                                k++;
                            }
                        }

                        // The related beans carry only ids. The relation's own id comes from the
                        // primary-key column.
                        final RelationObject obj = RelationObject.getInstance(relatedObjs);
                        obj.setId(id);
                        values.add(obj);
                    }

                    return values;
                }
            });

            return values;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    public RelationObject getRelation(final Class from, RelationFCMapper mapper, long relationId)
            throws DAOException {
        final ClassArrayKey classKey = ClassArrayKey.getInstance(from, mapper.getIndirectRelatedClass());
        manager.assertIsInMapping(classKey);
        final ObjectTableMapper tableMapper = manager.getObjectMapper(classKey);

        final FieldColumnMapper pk = tableMapper.getPrimaryKey();
        if (pk == null) {
            throw new DAOException("No Primary Key in " + classKey.toString()
                                               + "'s Mapping info.");
        }

        try {
            // Looks up a single link row by its primary key and returns null when absent.
            Select select = DaoMapperUtils.createLoadSelect(pk, new Long(relationId), tableMapper, this);
            return (RelationObject) getJDBCTemplate().executeQuery(select, new ResultSetExtractor() {
                @Override
                public Object extractData(ResultSet rs) throws Exception {

                    if (rs.next()) {
                        final FieldColumnMapper[] colMapper = tableMapper.getFieldColumnMappers();
                        long id = -1;
                        // Sized and filled in the same way as in getRelationByMap.
                        final DAOBean[] relatedObjs = new DAOBean[colMapper.length - 1];

                        int k = 0;

                        for (int i = 0; i < colMapper.length; i++) {
                            if (colMapper[i].isPrimaryKey()) {
                                id = rs.getLong(colMapper[i].getColumnName());
                            } else {
                                final ForeignKeyFCMapper fkMapper = (ForeignKeyFCMapper) colMapper[i];
                                final DAOBean instance = (DAOBean) fkMapper.getRelatedClass().newInstance();
                                
                                instance.setId(rs.getLong(colMapper[i].getColumnName()));
                                relatedObjs[k] = instance;
                                k++;
                            }
                        }

                        final RelationObject obj = RelationObject.getInstance(relatedObjs);
                        obj.setId(id);
                        return obj;
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    
    @Override
    public boolean hasRelation(Object objId, Class relObjClass, Object relObjId,
                               RelationFCMapper mapper) throws DAOException {
        // The link table key is built from relObjClass, so relObjClass plays the owning role here.
        final ClassArrayKey classKey = ClassArrayKey.getInstance(relObjClass, mapper.getIndirectRelatedClass());
        manager.assertIsInMapping(classKey);
        final ObjectTableMapper tableMapper = manager.getObjectMapper(classKey);

        final FieldColumnMapper pk = tableMapper.getPrimaryKey();
        if (pk == null) {
            throw new DAOException("No Primary Key in " + classKey.toString()
                                               + "'s Mapping info.");
        }

        final Map values = new HashMap();
        // Condition entries are keyed by the short class name, with the related object's id as the
        // value.
        values.put(DAOUtils.getClassNameWithOutPath(relObjClass), relObjId);

        final Class[] relatedClassInfo = mapper.getIndirectRelatedClass();

        if (!ArrayUtils.isEmpty(relatedClassInfo)) {
            for (int i = 0; i < relatedClassInfo.length; i++) {
                manager.assertIsInMapping(relatedClassInfo[i]);

                Object value;
                // With several indirect classes, objId must be a RelationObject. Its value for
                // each class is converted to a Long id when the relation holds full beans.
                if (relatedClassInfo.length > 1) {
                    value = ((RelationObject) objId).getValue(relatedClassInfo[i]);
                    if (((RelationObject) objId).isToObj()) {
                        value = new Long(((DAOBean) value).getId());
                    }
                } else {
                    manager.assertIsInMapping(relatedClassInfo[i]);

                    final ObjectTableMapper objMapper = manager.getObjectMapper(relatedClassInfo[i]);
                    final FieldColumnMapper idMapper = objMapper.getPrimaryKey();
                    if (idMapper == null) {
                        throw new DAOException("No Primary Key in " + relatedClassInfo[i].getName()
                                                   + "'s Mapping info.");
                    }

                    try {
                        // With a single indirect class, objId is the related object itself, and
                        // its primary-key field value is used.
                        value = StableUtils.getPrivateFieldValue(objId, idMapper.getFieldName());
                    } catch (Exception e) {
                        throw new DAOException(e);
                    }
                }

                values.put(DAOUtils.getClassNameWithOutPath(relatedClassInfo[i]), value);
            }
        }

        // True as soon as one link row matches all the collected conditions.
        return getResult(tableMapper, values);
    }

    private boolean getResult(ObjectTableMapper tableMapper, Map values) {
        try {
            Select select = DaoMapperUtils.createSelectAllByMoreInfo(tableMapper, values, this);
            return ((Boolean) getJDBCTemplate().executeQuery(select, new ResultSetExtractor() {
                @Override
                public Object extractData(ResultSet rs) throws Exception {

                    // Only the existence of a first row matters.
                    if (rs.next()) {
                        return Boolean.TRUE;
                    }

                    return Boolean.FALSE;
                }
            })).booleanValue();
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    public boolean removeRelation(Class from, RelationFCMapper mapper, long relationId)
            throws DAOException {
        final ClassArrayKey classKey = ClassArrayKey.getInstance(from, mapper.getIndirectRelatedClass());
        manager.assertIsInMapping(classKey);
        final ObjectTableMapper tableMapper = manager.getObjectMapper(classKey);

        int deleted = 0;

        try {
            // Deletes exactly the link row with this primary key. The method returns true only if
            // a row was removed.
            Delete delete = DaoMapperUtils.createDeleteByPrimaryKey(relationId, tableMapper);

            deleted += getJDBCTemplate().executeDelete(delete);

            return deleted > 0;
        } catch (Exception e) {
            throw new DAOException(e);
        }

            
    }

    @Override
    public void removeRelation(Object objId, Class relObjClass, Object relObjId,
                               RelationFCMapper mapper) throws DAOException {
        addOrRemoveRelation(objId, relObjClass, relObjId, mapper, false);
    }

    private void addOrRemoveRelation(Object objId, Class relObjClass, Object relObjId,
                                     RelationFCMapper mapper, boolean isAdd)
            throws DAOException {
        // objId is not checked here. The direct and indirect branches each give it their own
        // meaning.
        if (relObjClass == null || relObjId == null || mapper == null) {
            throw new DAOException("Arguments is null!");
        }

        // Direct relations change the related object's foreign-key field. Indirect ones insert or
        // delete a link row.
        if (mapper.isDirectRelated()) {
            addOrRemoveDirectRelation(objId, relObjClass, relObjId,
                                      (DirectRelationFCMapper) mapper, isAdd);
        } else {
            addOrRemoveIndirectRelation(objId, relObjClass, relObjId, mapper, isAdd);
        }
    }

    private void addOrRemoveDirectRelation(Object objId, Class relObjClass, Object relObjId,
                                           DirectRelationFCMapper mapper, boolean isAdd)
    throws DAOException {
        manager.assertIsInMapping(relObjClass);
        final ObjectTableMapper objTableMapper = manager.getObjectMapper(relObjClass);


        final Class relatedClass = mapper.getRelatedClass();
        manager.assertIsInMapping(relatedClass);

        final ObjectTableMapper relatedTableMapper = manager.getObjectMapper(relatedClass);

        // relObjClass must be mapped with a primary key.
        if (objTableMapper.getPrimaryKey() == null) {
            throw new DAOException("No Primary Key in " + relObjClass.getName()
                                               + "'s Mapping info.");
        }

        try {
            // The column named by the mapper must exist on the related class's table and be a
            // foreign key. Otherwise the method fails before changing anything.
            final FieldColumnMapper fkMapper = relatedTableMapper.findFCMapperByColumnName(mapper.getRelatedColumnName());
            if (fkMapper == null || !fkMapper.isForeignKey()) {
                throw new DAOException("No foreign Key(" + mapper.getRelatedColumnName()
                                               + ")in " + relatedClass.getName()
                                               + "'s Mapping info.");
            }

            if(isAdd){
                // Here objId is the related object itself. Its foreign-key field is set to
                // relObjId, and the object is then inserted or updated.
                StableUtils.setPrivateFieldValue(objId, fkMapper.getFieldName(), relObjId);
                saveOrUpdate(objId);
            }else{
                final ForeignKeyFCMapper foreignKeyMapper = (ForeignKeyFCMapper)fkMapper;

                // Only cascade-on-delete with cascade type 0 deletes the related object. In every
                // other case the link is cut by writing -1.
                if(foreignKeyMapper.isDelCascade() && foreignKeyMapper.getCascadeType() == 0){
                    delete(objId);
                }else{
                    // The -1 written here is the same negative value that saveOrUpdate treats as
                    // an unsaved id, but that check reads the primary key, not this foreign-key
                    // field.
                    StableUtils.setPrivateFieldValue(objId, fkMapper.getFieldName(), new Long(-1));
                    saveOrUpdate(objId);
                }
            }
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    private void addOrRemoveIndirectRelation(Object from, Class relatedModel, Object relatedId,
                                             RelationFCMapper relModelFcMapper, boolean isAdd)
            throws DAOException {
        manager.assertIsInMapping(relatedModel);
        final ObjectTableMapper objTableMapper = manager.getObjectMapper(relatedModel);

        final ClassArrayKey classKey = ClassArrayKey.getInstance(relatedModel, relModelFcMapper.getIndirectRelatedClass());
        manager.assertIsInMapping(classKey);
        final ObjectTableMapper relTableMapper = manager.getObjectMapper(classKey);


        if(objTableMapper.getPrimaryKey() == null){
        	throw new DAOException("No Primary Key in " + relatedModel.getName() + "'s Mapping info.");
        }

        final Map selectInfoMap = new HashMap();

        // The link row's conditions start with relatedModel's short name mapped to relatedId.
        selectInfoMap.put(DAOUtils.getClassNameWithOutPath(relatedModel), relatedId);

        final Class[] relatedClassInfo = relModelFcMapper.getIndirectRelatedClass();
        if (!ArrayUtils.isEmpty(relatedClassInfo)) {
        	
            for (int i = 0; i < relatedClassInfo.length; i++) {
            	manager.assertIsInMapping(relatedClassInfo[i]);
            	
                Object value;
                if (relatedClassInfo.length > 1) {
                    // Several indirect classes: from must be a RelationObject supplying one value
                    // per class, reduced to ids when it holds full beans.
                    value = ((RelationObject) from).getValue(relatedClassInfo[i]);
                    if (((RelationObject) from).isToObj()) {
                        value = new Long(((DAOBean) value).getId());
                    }
                } else {
                    manager.assertIsInMapping(relatedClassInfo[i]);

                    final ObjectTableMapper objMapper = manager.getObjectMapper(relatedClassInfo[i]);
                    final FieldColumnMapper idMapper = objMapper.getPrimaryKey();
                    if (idMapper == null) {
                        throw new DAOException("No Primary Key in " + relatedClassInfo[i].getName()
                                                   + "'s Mapping info.");
                    }

                    try {
                        // A single indirect class: from is the bean itself, and its primary-key
                        // field gives the value.
                        value = StableUtils.getPrivateFieldValue(from, idMapper.getFieldName());
                    } catch (Exception e) {
                        throw new DAOException(e);
                    }
                }

                selectInfoMap.put(DAOUtils.getClassNameWithOutPath(relatedClassInfo[i]), value);
            }

            doAddOrRemoveIndirectRelation(isAdd, relTableMapper, selectInfoMap, from);
        } else {
            // A mapping with no indirect classes cannot describe a link row and is rejected.
            throw new DAOException("Error Mapping info : Null Related Classes for " + relatedModel.getName());
        }
    }
    
    private void doAddOrRemoveIndirectRelation(boolean isAdd, ObjectTableMapper relTableMapper, Map selectInfoMap, Object from) throws DAOException {
        boolean isOracle = manager.isOracleDatabaseConnection();
        
        if (isAdd) {
            try {
                Insert insert = DaoMapperUtils.createInsert(relTableMapper, new MapFVG(selectInfoMap),
                                                                        isOracle, this);

                // The link insert must return a generated key. A null key is reported as an error.
                Serializable key = getJDBCTemplate().execute(insert, true);
                if (key == null) {
                    throw new DAOException("Unknown Error, can not get the identifier!");
                }
            } catch (SQLException e) {
                if (dialect.supportsUniqueViolationExceptionCheck()) {
                    if (dialect.isUniqueViolationException(e)) {
                      // Unlike insert and saveData, a duplicate link row is not swallowed here but
                      // raised as UniqueViolationException.
                      throw new UniqueViolationException(e);
                    } 
                } 
                throw new DAOException(e);
            } catch (Exception e) {
                throw new DAOException(e);
            }
        } else {
            try {
                // Removal deletes every link row matching all the collected conditions.
                Delete delete = DaoMapperUtils.createDeleteByInfo(relTableMapper, selectInfoMap, this);

                getJDBCTemplate().execute(delete);
            } catch (Exception e) {
                throw new DAOException(e);
            }
        }
        
    }

    /**
     * 根据对象ID删除对象
     * @param objClass 对象类
     * @param objId 对象的唯一ID值(主键)
     * @throws DAOException
     */
    @Override
    public boolean deleteByPrimaryKey(Class objClass, long objId) throws DAOException {
        manager.assertIsInMapping(objClass);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        try {
            Delete delete = DaoMapperUtils.createDeleteByPrimaryKey(objId, tableMapper);
            // Returns whether any row was deleted. A missing id gives false, not an exception.
            int deleted = getJDBCTemplate().executeDelete(delete);

            return deleted > 0;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * 输入Map集合,根据Map集合中字段是否存在或值是否相符进行删除
     * @param objClass 指定删除的对象
     * @param fVMap    删除对象字段和值的关系的集合
     * @return 是否有记录被删除
     */
    @Override
    public boolean deleteByFields(Class objClass, Map<String, Object> fVMap) throws DAOException {
        manager.assertIsInMapping(objClass);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        int deleted = 0;

        try {
            // Every entry in fVMap becomes a condition on the delete.
            Delete delete = DaoMapperUtils.createDeleteByInfo(tableMapper, fVMap, this);
            deleted = getJDBCTemplate().executeDelete(delete);
        } catch (Exception e) {
            throw new DAOException(e);
        }

        return deleted > 0;
    }

    /**
     * 根据对象类删除DatabaseTable中对应该对象类的所有对象
     * @param objClass 待删除的对象类
     * @throws DAOException
     */
    @Override
    public void delete(Class objClass) throws DAOException {
        manager.assertIsInMapping(objClass);

        ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);

        try {
            // Removes every row of the class's table, with no condition.
            Delete delete = DaoMapperUtils.createAllDelete(tableMapper);

            getJDBCTemplate().execute(delete);
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * 删除一个对象
     * @param obj 待删除的对象
     * @throws DAOException
     */
    @Override
    public void delete(Object obj) throws DAOException {
        Class objClass = obj.getClass();
        manager.assertIsInMapping(objClass);

        ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);
        long objId = -1;
        final FieldColumnMapper column = tableMapper.getPrimaryKey();
        if (column != null) {
            Number key = null;
            try {
                // The primary-key field must hold a Number. A null value fails with a
                // NullPointerException, which is wrapped as a DAOException.
                key = (Number) StableUtils.getPrivateFieldValue(obj, column.getFieldName());
                objId = key.longValue();
            } catch (Exception e) {
                throw new DAOException(e);
            }
        } else {
            throw new DAOException("No Primary Key in " + objClass.getName() + "'s Mapping info.");
        }
        // Negative ids are the unsaved marker, so there is no row to delete.
        if (objId < 0) {
            throw new DAOException("The object is not a persistent Object. "
                    + "Can not find a right id.");
        }

        /*
         * 删除前需要删除兼容ID对应的关联
         */
        try {
            final FieldColumnMapper[] mappers = tableMapper.getFieldColumnMappers();
            for (int i = 0; i < mappers.length; i++) {
                // Each CompatiableIDFCMapper field gets its own delete hook with the field's value
                // before the row goes. If a hook fails, the row is kept.
                if (mappers[i] instanceof CompatiableIDFCMapper) {
                    Object compatiableID = StableUtils.getPrivateFieldValue(obj, mappers[i].getFieldName());
                    ((CompatiableIDFCMapper) mappers[i]).delete(compatiableID, this);
                }
            }
        } catch (Exception e) {
            throw new DAOException(e);
        }

        // The deleted-row result is ignored, so deleting an object whose row is already gone
        // completes silently.
        deleteByPrimaryKey(objClass, objId);
    }

    @Override
    public void deleteAllRelation(Class from, Object objId, RelationFCMapper mapper) throws DAOException {
        // All three arguments must be non-null before any mapping work.
        if (from == null || objId == null || mapper == null) {
            throw new DAOException("Arguments is null!");
        }

        if (mapper.isDirectRelated()) {
            deleteAllDirectRelation(from, objId, (DirectRelationFCMapper) mapper);
        } else {
            deleteAllIndirectRelation(from, objId, mapper);
        }
    }

    private void deleteAllDirectRelation(Class from, Object objId, DirectRelationFCMapper mapper)
            throws DAOException {
        manager.assertIsInMapping(from);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(from);

        final Class relatedClass = mapper.getRelatedClass();
        manager.assertIsInMapping(relatedClass);

        final ObjectTableMapper relTableMapper = manager.getObjectMapper(relatedClass);

        if (tableMapper.getPrimaryKey() == null) {
            throw new DAOException("No PrimaryKey in " + from.getName() + "'s mapping table.");
        }

        try {
            // Deletes every related row whose foreign-key column equals objId. The related rows
            // themselves go, not just their links.
            Delete delete = DaoMapperUtils.createDeleteByColumn(mapper.getRelatedColumnName(), objId,
                                                                relTableMapper, this);
            getJDBCTemplate().execute(delete);
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    private void deleteAllIndirectRelation(Class from, Object objId, RelationFCMapper mapper)
    throws DAOException {
        manager.assertIsInMapping(from);
        final ObjectTableMapper tableMapper = manager.getObjectMapper(from);

        final ClassArrayKey classKey = ClassArrayKey.getInstance(from, mapper.getIndirectRelatedClass());
        manager.assertIsInMapping(classKey);

        final ObjectTableMapper relTableMapper = manager.getObjectMapper(classKey);

        if (tableMapper.getPrimaryKey() == null) {
            throw new DAOException("No PrimaryKey in " + from.getName() + "'s mapping table.");
        }

        try {
            // Deletes every link row whose field named by the parent's short class name equals
            // objId.
            Delete delete = DaoMapperUtils.createDeleteByField(DAOUtils.getClassNameWithOutPath(from), objId, relTableMapper, this);
            getJDBCTemplate().execute(delete);
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    public Long getPrimaryKeyValue(Object obj) throws DAOException {
        final Class objClass = obj.getClass();
        manager.assertIsInMapping(objClass);

        final ObjectTableMapper tableMapper = manager.getObjectMapper(objClass);
        final FieldColumnMapper column = tableMapper.getPrimaryKey();

        if (column != null) {
            try {
                // The primary-key field must hold a Long. Another numeric type fails with a
                // ClassCastException, which is wrapped as a DAOException.
                return (Long)StableUtils.getPrivateFieldValue(obj, column.getFieldName());
            } catch (Exception e) {
                throw new DAOException(e);
            }
        } else {
            // Classes mapped without a primary key return null rather than failing.
            return null;
        }
    }

    @Override
    public Object convertDBValueToFieldValue(Object obj, int javaSqlType) {
        // Uses the cached or default dialect. On the first call this may open a connection for
        // detection.
        return getDialect().parseValue(obj, javaSqlType);
    }

    @Override
    public JDBCDataAccessObjectOperator getManager() {
        return manager;
    }

    @Override
    public void setForeignKeyChecks(int value) {
        try {
            // Failures are only logged, so callers get no sign that the setting did not apply.
            getJDBCTemplate().setForeignKeyChecks(value);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 根据指定的字段名和值的Map集合来更新对象
     */
    @Override
    public boolean updateByFields(Object obj, Map<String, Object> fVMap) {
        Class objClass = obj.getClass();
        manager.assertIsInMapping(objClass);

        try {
            // The update is built from obj together with fVMap through createUpdateByInfo, so it
            // can affect several rows.
            Update update = DaoMapperUtils.createUpdateByInfo(obj, manager.getObjectMapper(objClass), this, fVMap);
            JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
            return operator.executeUpdate(update) > 0;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * 根据如指定的字段名和值的Map集合查询所有符合条件的对象，如果有就更新，否则保存
     */
    @Override
    public boolean saveOrUpdateByFields(Object obj, Map<String, Object> fVMap) {
        final Class objClass = obj.getClass();
        manager.assertIsInMapping(objClass);

        // Holds the full matching objects, not ids. Only whether the list is empty is used.
        final List<Object> ids = listByFieldValues4MVFilter(obj.getClass(), fVMap);

        if (ids.isEmpty()) {
            // With no match, the object is inserted and its generated id is written back by save.
            return save(obj) >= 0;
        } else {
            try {
                Update update = DaoMapperUtils.createUpdateByInfo(obj,
                        manager.getObjectMapper(objClass), this, fVMap);
                
                JDBCDataAccessObjectTemplate operator = getJDBCTemplate();
                // With at least one match, the update is built from obj and fVMap. The method
                // returns true if any row changed.
                return operator.executeUpdate(update) > 0;
            } catch (Exception e) {
                throw new DAOException(e);
            }
        }
    }
}
