/*
 * Runs one SQL text against a Connection configuration and exposes the rows to subclasses. The
 * JDBC connection, statement, result set and column information are opened lazily under the
 * instance lock. iterateResultSet walks the cursor and hands each column value to a listener,
 * stopping early when the listener asks. iterateResultSet4Group folds chosen columns into
 * per-level group maps instead. A full pass sets the volatile isCheckRowOver flag and releases the
 * connection; release clears the flag, so the next access re-runs the query. Registered
 * SharedDBDataModel objects keep tryDestroy from releasing.
 */
package com.fr.data.impl;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.restriction.DBQueryTimeoutExecution;
import com.fr.data.impl.restriction.DSRestrictionScene;
import com.fr.data.impl.restriction.RowCountQueryExecution;
import com.fr.data.impl.restriction.SqlTimeoutChecker;
import com.fr.data.impl.restriction.TimeoutExecutor;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.interruption.Condition;
import com.fr.interruption.Conditions;
import com.fr.interruption.DSConditionScene;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.performance.PerformanceManager;
import com.fr.record.analyzer.DBMetrics;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.restriction.MemoryAlarmException;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.restriction.dimension.Dimension;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.monitor.MemoryHelper;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class for abstract
 * <p>
 * call the method in this class, it's very simple way to write sql datamodel
 * </p>
 */

@EnableMetrics
public abstract class AbstractDBDataModel extends AbstractDataModel { 
	/**
	 * lackDriver matches this class name inside a ClassNotFoundException message to add a
	 * localized driver-missing hint.
	 */
	private static final String ODBC_DRIVER_STRING = "sun.jdbc.odbc.JdbcOdbcDriver";

	/** 已注册的数据表. */
	protected Set registedDBTableData = new HashSet();

	/** 数据库连接. */
	protected Connection database; 

	/** 执行的sql. */
	protected String sql;

	/** 与数据库的连接已经联接上. */
	protected transient java.sql.Connection connection;

	/** Statement. */
	protected transient Statement statement;

	/** ResultSet. */
	protected transient ResultSet resultSet;

	/** 数据集是否已经遍历完成. */
	private transient volatile boolean isCheckRowOver = false;

	/** 各列信息. */
	protected transient ColumnInformation[] columnInformations = null;

	/** Dialect. */
	protected transient Dialect dialect = null;

	/** 超时时间,默认0,非法时忽略而不抛出错误. */
	private int timeoutSeconds = 0;

	/** 快速获取结果行数,-1代表未初始化,Integer.MIN_VALUE代表无法获取. */
	protected transient int shortcutRowCount = -1;
	/**
	 * One cached thread pool is created when the class loads and is shared by every instance.
	 */
	private static ExecutorService executorService = Executors.newCachedThreadPool(new NamedThreadFactory("AbstractDBDataModel", true));

	/**
	 * Leaves database and sql null; initConnectionAndResultAndCheckInColumns then throws a
	 * TableDataException when first called.
	 */
	protected AbstractDBDataModel() {

		super();
	}

	/**
	 * AbstractDBDataModel.
	 * 
	 * @param database
	 *            connection.
	 * @param sql
	 *            execute sql.
	 */
	protected AbstractDBDataModel(Connection database, String sql) {

		if (database == null || sql == null) {
			throw new IllegalArgumentException("database or sql cannot be null!");
		}

		this.database = database;
		this.sql = sql;
		// The charset rewrite happens once, here; later reads of sql see the converted text.
		dealSQLCharset();
	}

	/**
	 * 超时时间,非法时忽略而不抛出错误.
	 * 
	 * @param timeoutSeconds
	 *            超时时间,单位:秒
	 */
	public void setTimeoutSeconds(int timeoutSeconds) {

		// Zero or negative values are ignored and keep the earlier setting; while the value stays
		// 0, setQueryTimeout is never called.
		if (timeoutSeconds > 0) {
			this.timeoutSeconds = timeoutSeconds;
		}
	}

	/**
	 * sql！ --- 乱码处理，从页面到数据库必定是本地编码，如果数据库编码跟本地编码不一样那么就得经过一次转化处理
	 */
	private void dealSQLCharset() {

		// Both charset names must be non-blank; if either is missing, sql is left as given.
		if (!StringUtils.isNotBlank(database.getOriginalCharsetName()) || !StringUtils.isNotBlank(database.getNewCharsetName())) {

			return;
		}

		try {
			// Encodes the text with the new charset and decodes those bytes as the original
			// charset; on an unknown charset the error is logged and sql keeps its previous value.
			this.sql = new String(sql.getBytes(database.getNewCharsetName()), database.getOriginalCharsetName());
		} catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
	}

	/**
	 * register a DBTableData which use "this" object as it's Sql Data
	 * 
	 * @param databaseData
	 *            DBTableData
	 */
	public final void register(SharedDBDataModel databaseData) {
		
		// Uses the same monitor as tryDestroy, so a registration cannot slip between its emptiness
		// check and release.
		synchronized (this) {
			registedDBTableData.add(databaseData);
		}
	}

	/**
	 * unregister a DBTableData which use "this" object as it's Sql Data
	 * 
	 * @param databaseData
	 *            DBTableData
	 */
	public final void unRegister(SharedDBDataModel databaseData) {
		
		synchronized (this) {
			registedDBTableData.remove(databaseData);
		}
	}

	/**
	 * 返回列数
	 * <p/>
	 * return the column count.
	 * 
	 * @return col count.
	 * @throws TableDataException
	 *             if there has any exception in get the columncount.
	 */
	@Override
    public int getColumnCount() throws TableDataException {
		// After this call columnInformations is non-null, or a TableDataException has been thrown.
		if (columnInformations == null) {
		    initConnectionAndResultAndCheckInColumns();
		}
        return columnInformations.length;
			
    }

	/**
	 * 返回列名
	 * <p/>
	 * return the column's name
	 * 
	 * @param columnIndex
	 *            the index column counted from zero.
	 * 
	 * @return the column name .
	 * 
	 * @exception TableDataException
	 *                if there has any exception in get the columnname.
	 */
	@Override
    public String getColumnName( int columnIndex ) throws TableDataException {
		if (columnInformations == null) {
			initConnectionAndResultAndCheckInColumns();
		}
		// columnIndex is zero-based; an index outside the column count fails with an array index
		// exception.
		return columnInformations[columnIndex].getColumnName();
	}

	/**
	 * 方法iterateResultSet
	 * 
	 * <p>
	 * 针对iterateResultSet访问方法在不同继承类里区别定义调用listener里定义好的方法，细节实现放入继承类
	 * <p/>
	 * 
	 * @param listener
	 *            ,真正的执行逻辑的代理类，由子类实现.
	 * @exception Exception
	 *                ,足够抛出且通用.
	 * 
	 */
	protected void iterateResultSet( IterateResultSetListener listener ) throws Exception {

		this.iterateResultSet(listener, this);
	}

	/**
	 * 方法iterateResultSet
	 * 
	 * <p>
	 * 遍历结果集，每行每列的值交给listener处理
	 * <p/>
	 * 
	 * @param listener
	 *            ,真正的执行逻辑的代理类，由子类实现.
	 */
	@DBMetrics
	private void iterateResultSet( IterateResultSetListener listener, DataModel papamodel ) throws Exception {

		// The listener is reset before the connection is touched, so its per-iteration state is
		// fresh even when opening fails.
		listener.init();

		// Does nothing when a connection is already open, so a call after an early return
		// continues from the cursor's current row. startTime is taken after this, so cursor time
		// excludes query time.
		this.initConnectionAndResultAndCheckInColumns();
		long startTime = System.currentTimeMillis();
		this.checkAndInitDialect(this.connection);
		final int columncount = this.getColumnCount();

		// 取得数据库编码
		final String originalCharsetName = this.database.getOriginalCharsetName();
		final String newCharsetName = this.database.getNewCharsetName();

		final int[] columnTypeArray = new int[columncount];
		final SQLTypeHandler[] sQLTypeHandlerArray = new SQLTypeHandler[columncount];
		// 数据库中各列信息,只所以采用下面循环,而不是getResultObject中调用,是为了提高性能的,要不每获取个值,就要去调用一个columnInformations[i],感觉是不好的
		initColumnType(columncount, sQLTypeHandlerArray, columnTypeArray);

		int rowIndex = 0;

		// Charset conversion is requested whenever the original charset name is non-empty.
		final boolean dealWithEncode = originalCharsetName != null && originalCharsetName.length() > 0;

		// The restriction dimension and interruption condition are built once and updated with the
		// running row count every 256 rows.
		RestrictionDealer dealer = Restrictions.getRestriction(DSRestrictionScene.ROW_COUNT);
		Dimension rowLimitDimension = dealer.create(rowIndex);
		Condition rowLimitCondition = Conditions.get(DSConditionScene.ROW);
		
		// rowIndex is one-based and restarts at 0 on every call, even when the cursor resumes
		// mid-way.
		while (this.resultSet.next()) {
			rowIndex++;
			// When the listener declines a row, its columns are not read and neither later hook
			// runs, but the row is still counted.
			if (listener.beforeGetValuesByRowIndex(columncount)) {
				iteratorColumn(columncount, rowIndex, columnTypeArray, sQLTypeHandlerArray, originalCharsetName, newCharsetName, dealWithEncode, listener);
				// Breaking still runs afterIterator, marks the pass complete and releases the
				// connection. Returning at 512 skips all of that, leaving the cursor open and
				// isCheckRowOver unchanged.
				if (listener.checkLastAndBreak()) {
				    break;
				}
				if (listener.afterGetValuesByRowIndex()) {
				    return;
				}
			}

			// True at rows 256, 512, 768 and so on; the memory condition or the row restriction
			// may throw here and end the iteration.
			if ((rowIndex & 0xFF) == 0) {// 每循环256次,检查一次, 这样能保证线程的中断是及时的
			    rowLimitCondition.setMetric(rowIndex);
			    MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet(rowLimitCondition);
			    
			    rowLimitDimension.setMetric(rowIndex);
			    dealer.check(rowLimitDimension);
			    
				// The charge grows with the column count; for 10 columns it is 255 * 10 * 65 =
				// 165750 per check.
				PerformanceManager.getRuntimeMonitor().addMemoryAndCheck(255 * columncount * 65);
			}
		}
		// Reached only when the cursor is exhausted or the listener asked to break.
		listener.afterIterator();
		// Set before the connection is released, so callers checking isCheckRowOver see that no
		// more rows can come.
		this.setCheckRowOverState(true);
		
        // Read before releaseConnection sets connection to null.
        getMetric().setConnectionId(connection.toString());
        releaseConnection();
        long endTime = System.currentTimeMillis();

        getMetric().setCursorTime(endTime - startTime);
        getMetric().setRowCount(rowIndex);
        if (database instanceof NameDatabaseConnection) {
            getMetric().setConnectionName(((NameDatabaseConnection) database).getName());
        }
	}

	/**
	 * Fills both arrays for indices 0..columncount-1 from the cached column information; it needs
	 * dialect to be set, which iterateResultSet does just before.
	 */
	private void initColumnType(int columncount, final SQLTypeHandler[] sQLTypeHandlerArray, final int[] columnTypeArray) {
		
		int columnType;
		
		for (int i = 0; i < columncount; i++) {
			
			columnType = this.columnInformations[i].getColumnType();
			columnTypeArray[i] = columnType;
			// 根据列typename取得对应的sqlTypeHandler
			sQLTypeHandlerArray[i] = this.dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));
		}
	}

	/**
	 * Passes i + 1 as the JDBC column index. An SQLException on one column is reported to
	 * exceptionOnGetValueByColumnRowIndex and the remaining columns are still read; any other
	 * exception ends the iteration.
	 */
	private void iteratorColumn(int columncount, int rowIndex, int[] columnTypeArray, SQLTypeHandler[] sQLTypeHandlerArray, String originalCharsetName, String newCharsetName, boolean dealWithEncode, IterateResultSetListener listener) throws TableDataException, Exception {

		Object columnRowValue;
		SQLTypeHandler handler;
		
		for (int i = 0; i < columncount; i++) {

			columnRowValue = null;

			try {
				handler = sQLTypeHandlerArray[i];

				columnRowValue = getResultObject(i + 1, rowIndex, columnTypeArray[i], handler, dialect, originalCharsetName, newCharsetName, dealWithEncode);
				listener.afterGetValueByColumnRowIndex(columnRowValue, i);
			} catch (SQLException exc) {
				listener.exceptionOnGetValueByColumnRowIndex(i);
			}
		}
	}

	/**
	 * If getRowCount throws, the text built so far is returned, ending in "rowcount : ", because
	 * the earlier appends already ran.
	 */
	private String getSQLInfo() {
        
	    StringBuilder sqlInfo = new StringBuilder();
	    try {
    	    sqlInfo.append("[").append(" sql : ").append(sql)
    			.append(" ;").append(" rowcount : ").append(getRowCount())
    			.append(" ;").append(" time : ").append(DateUtils.DATETIMEFORMAT2.format(new Date()))
    			.append(" ;").append("]");
	    } catch (TableDataException ignore) {
        }
		return sqlInfo.toString();
	}

	/**
	 * 方法getResultObject
	 * 
	 * <p>
	 * 根据取列值时的数据库编码处理要求,取得不同的列值
	 * <p/>
	 * 
	 * @param i
	 *            列索引，从1计（注意区别iterateResultSet方法内的column）.
	 * @param rowIndex
	 *            行索引，从1计.
	 * @param columnType
	 *            该列的typename.
	 * @param handler
	 *            SQLTypeHandler.
	 * @param dialect
	 *            Dialect.
	 * @param originalCharsetName
	 *            String.
	 * @param newCharsetName
	 *            String.
	 * @param dealWithEncode
	 *            boolean 是否需要实行字符串类型数据编码转化.
	 * 
	 * @throws Exception
	 * 
	 */
	private Object getResultObject( int i, int rowIndex, int columnType, SQLTypeHandler handler, Dialect dialect, String originalCharsetName, String newCharsetName, boolean dealWithEncode )
			throws Exception {

		// i and rowIndex are one-based; rowIndex is passed in but not used here.
		return DataCoreUtils.getResultSetObject(this.resultSet, columnType, i, originalCharsetName, newCharsetName, dialect, handler, dealWithEncode);
	}

	/**
	 * 
	 * @param target
	 *            int[] the group columns
	 * @param targetGroupColumn
	 *            int column indicate in which level--the first level is 0
	 * @param operators
	 *            Group[] the operator for the group.
	 * @return Object[] the group result
	 * @exception Exception
	 */
	public Object[] iterateResultSet4Group( int[] target, int targetGroupColumn, Grouper[] operators ) throws Exception {

		// target holds a zero-based column index for each group level, and operators has a
		// matching Grouper for each level. Values are read with a freshly generated dialect, while
		// type handlers come from the cached dialect field.
		this.initConnectionAndResultAndCheckInColumns();
		Dialect dialect = DialectFactory.generateDialect(connection, database.getDriver());
		final int grouplevel = target.length;
		
		// 取得数据库编码
		final String originalCharsetName = this.database.getOriginalCharsetName();
		final String newCharsetName = this.database.getNewCharsetName();

		// Each level's slot holds a GroupColumnMap from group key to GroupList.
		Object[] groupResult = new Object[grouplevel];
		Object[] columnRowValue = new Object[grouplevel];
		SQLTypeHandler[] sQLTypeHandlerArray = new SQLTypeHandler[grouplevel];
		int[] columnTypeArray = new int[grouplevel];
		getColumnTypeAndHandler(sQLTypeHandlerArray, columnTypeArray, target, groupResult, grouplevel);
		int rowIndex = 0;
		String groupKey = StringUtils.EMPTY_STRING;
		final boolean dealWithEncode = originalCharsetName != null && originalCharsetName.length() > 0;
		while (this.resultSet.next()) {
			rowIndex++;
			// The key is rebuilt per row from earlier levels only, so level i is grouped by the
			// values of the levels before it. With values A and B and targetGroupColumn -1, level
			// 0 uses key "" and level 1 uses key "A"; with targetGroupColumn 0 a third level also
			// uses "A".
			groupKey = "";
			for (int i = 0; i < grouplevel; i++) {
				final SQLTypeHandler handler = sQLTypeHandlerArray[i];
				columnRowValue[i] = null;
				try {
					columnRowValue[i] = DataCoreUtils.getResultSetObject(this.resultSet, columnTypeArray[i], target[i] + 1, originalCharsetName, newCharsetName, dialect, handler, dealWithEncode);
				} catch (SQLException ignore) {// 没取到值时，沿用第一个指向同一列的分组级别的值
					for (int l = 0; l < target.length; l++) {
						if (target[i] == target[l]) {
							columnRowValue[i] = columnRowValue[l];
							break;
						}
					}
				}

				// Called before this level's value is appended, so a level's key never includes
				// its own value.
				dealGroupMode(rowIndex, i, groupResult, columnRowValue[i], groupKey, operators[i]);
				if (targetGroupColumn == -1 || i <= targetGroupColumn) {
					groupKey += columnRowValue[i];
				}
			}
		}
		// Only a complete pass reaches here; the connection is released before the group results
		// are finalized.
		this.setCheckRowOverState(true);
		releaseConnection();

		calculateAfterGet(targetGroupColumn, grouplevel, groupResult, operators);
		return groupResult;
	}

	private void getColumnTypeAndHandler(SQLTypeHandler[] sQLTypeHandlerArray, int[] columnTypeArray, int[] target, Object[] groupResult, final int grouplevel) {
		
		int columnType;
		
		for (int i = 0; i < grouplevel; i++) {

			// Every level gets a new map, so dealGroupMode always finds one; an invalid column
			// index in target throws here.
			groupResult[i] = new GroupColumnMap();
			columnType = this.columnInformations[target[i]].getColumnType();
			columnTypeArray[i] = columnType;
			// 根据列typename取得对应的sqlTypeHandler
			sQLTypeHandlerArray[i] = this.dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));
		}
	}

	private void calculateAfterGet(int targetGroupColumn, final int grouplevel, Object[] groupResult, Grouper[] operators) {
		// Levels below targetGroupColumn are not finalized; -1 finalizes every level.
		for (int i = targetGroupColumn == -1 ? 0 : targetGroupColumn; i < grouplevel; i++) {
			GroupColumnMap colMap = (GroupColumnMap) groupResult[i];
			Grouper operator = operators[i];
			Iterator iterator = colMap.getIterator();
			while (iterator.hasNext()) {
				Map.Entry iteratorKey = (Map.Entry) iterator.next();
				GroupList list = (GroupList) iteratorKey.getValue();
				operator.cal_after_traverse_result(list);
			}
		}
	}

	private static void dealGroupMode(int rowIndex, int col, Object[] groupResult, Object value, Object groupKey, Grouper operator) {
		GroupColumnMap columnMap = (GroupColumnMap) groupResult[col];
		if (columnMap == null) {
			columnMap = new GroupColumnMap();
		}
		// A GroupList is created the first time a key appears and is put back after the operator
		// updates it.
		GroupList list = columnMap.get(groupKey);
		if (list == null) {
			list = new GroupList();
		}
		operator.cal_when_traverse_result(list, value, rowIndex);
		columnMap.put(groupKey, list);
	}

	/**
	 * Called at the end of each successful open, still holding the instance lock.
	 */
	protected abstract void initRowValueStatus();

	/**
	 * 方法initConnectionAndResult
	 * 
	 * <p>
	 * 建立连接，执行sql获取结果，并取得列的信息
	 * <p/>
	 * 
	 * @throws TableDataException
	 */
	protected void initConnectionAndResultAndCheckInColumns() throws TableDataException {
		
		// The early return needs both the connection and the column information. After
		// releaseConnection only the connection is cleared, so the query runs again but the cached
		// column information is reused.
		synchronized (this) {
			if (connection != null && columnInformations != null) {
				return;
			}

			try {

				if (this.database == null) {
					throw new TableDataException(InterProviderFactory.getProvider().getLocText("Fine-Engine_Utils_Connection_Can_Not_Be_Null"));
				}

				long startTime = System.currentTimeMillis();

				// A missing driver raises ClassNotFoundException here, which the catch below turns
				// into the ODBC hint when lackDriver matches.
				Class.forName(this.database.getDriver());

				this.connection = this.database.createConnection();

				if (connection == null) {
                    throw new TableDataException(InterProviderFactory.getProvider().getLocText("Fine-Engine_Utils_Can_Not_Create_Connection") + ":" + database.toString());
                }
				
				getMetric().setConnectionId(this.connection.toString());
                if (this.database instanceof NameDatabaseConnection) {
                    getMetric().setConnectionName(((NameDatabaseConnection)this.database).getName());
                }

				// 取得数据库编码
				String originalCharsetName = this.database.getOriginalCharsetName();
				String newCharsetName = this.database.getNewCharsetName();
				// 如果是存储过程的话，在这里进行调用
				if (DBUtils.isProcedure(sql)) {
				    connection.setAutoCommit(false);
					checkAndInitDialect(this.connection);
					Object[] resultArray = this.dialect.remoteProcedureCall(connection, sql);
					this.statement = (Statement) resultArray[0];
					this.resultSet = (ResultSet) resultArray[1];
					if (columnInformations == null) {
						columnInformations = this.dialect.getColumnInformation(connection, this.resultSet, sql, originalCharsetName, newCharsetName);
						getMetric().setColumnCount(getColumnCount());
					}
				} else {
					checkAndInitDialect(this.connection);
					this.statement = dialect.createStatement(this.connection, sql);
					if (this.timeoutSeconds > 0) {
					    FineLoggerFactory.getLogger().info("setQueryTimeout:" + this.timeoutSeconds + "seconds");
						this.statement.setQueryTimeout(this.timeoutSeconds);
					} 
					
					// The query goes through SqlTimeoutChecker and then TimeoutExecutor. A
					// MemoryAlarmException passes through unchanged; any other failure becomes a
					// TableDataException carrying only the message, which the outer catch wraps
					// again.
					DBQueryTimeoutExecution execution = new DBQueryTimeoutExecution(
							Calculator.getSavedSessionNameSpace(), this.dialect, this.connection, this.statement, sql);
					SqlTimeoutChecker.checkExecution(execution);
					try {
						this.resultSet = TimeoutExecutor.execute(execution);
					} catch (MemoryAlarmException ex) {
						throw ex; // 内存过界异常要单独处理,否则被这里给吃了
					} catch (Exception e) {
						throw new TableDataException(e.getMessage());
					} 
					
					if (columnInformations == null) {
						columnInformations = this.dialect.getColumnInformation(connection, this.resultSet, sql, originalCharsetName, newCharsetName);
						getMetric().setColumnCount(getColumnCount());
					}
				}
				long endTime = System.currentTimeMillis();
				getMetric().setQueryTime(endTime - startTime); // sql执行时间

			} catch (Exception exp) {

				// Releases whatever was opened before the failure, ignoring errors from the
				// cleanup itself.
				try {

					releaseConnection();
				} catch (Exception el) {
					// if a exception happened here , don't do any thing
				}

				// Re-thrown with the same message and locale key, so memory alarms are not turned
				// into TableDataException.
				if (exp instanceof MemoryAlarmException) {
					throw new MemoryAlarmException(exp.getMessage(), ((MemoryAlarmException) exp).getLocaleKey());
				} 
				
				if (lackDriver(exp, ODBC_DRIVER_STRING)) {
					throw new TableDataException("Query:\n" + exp.getMessage(), exp,
							InterProviderFactory.getProvider().getLocText("Fine-Core_Report_NS_ODBCDriverNotFound_Exception") + "\n");
				} 
				
				throw new TableDataException("Query:\n" + exp.getMessage(), exp);

			}

			// Runs only after a fresh successful open, not on the early return.
			initRowValueStatus();
		}
	}
	
	private boolean lackDriver(Throwable exp, String driver) {
		
	    return exp instanceof ClassNotFoundException && exp.getMessage().contains(driver);
	}

	/**
	 * 快速获取结果行数
	 * 
	 * @return int 快速获取结果行数,-1代表未初始化,Integer.MIN_VALUE代表无法获取.
	 */
	protected int shortcutGetRowCount() {

		final String countSql;

		// Uses its own connection, closed by try-with-resources, so the main cursor is untouched.
		// Any failure stores Integer.MIN_VALUE, which is kept and never retried; a count of
		// exactly -1 would be recomputed on the next call.
		if (this.shortcutRowCount == -1) {
			try {
				try (java.sql.Connection dbConn = this.database.createConnection()) {
					checkAndInitDialect(dbConn);
					countSql = this.dialect.getCountSql(sql);
					try (Statement stmt = dbConn.createStatement()) {

						ResultSet rs = null;
						RowCountQueryExecution execution = new RowCountQueryExecution(
								Calculator.getSavedSessionNameSpace(), stmt, countSql);
						SqlTimeoutChecker.checkExecution(execution);
						rs = TimeoutExecutor.execute(execution);

						rs.next();
						//无论如何，一定会有一个结果,所以不判断索引rs.wasNull()
						this.shortcutRowCount = rs.getInt(1);
					} 
				} 

			} catch (Exception e) {
				this.shortcutRowCount = Integer.MIN_VALUE;
			} 
		}

		return this.shortcutRowCount;
	}

	/**
	 * The dialect is built from the first connection seen and reused for all later connections.
	 */
	private void checkAndInitDialect(java.sql.Connection dbConn) {

		if (this.dialect == null) {
			this.dialect = DialectFactory.generateDialect(dbConn, this.database.getDriver());
		}
	}

	/**
	 * try to release all resource if DBTableData not exist,this method should be
	 * called by DBTableData
	 */
	public final void tryDestroy() throws SQLException {
		
		// Resources are freed only when no SharedDBDataModel is registered.
		synchronized (this) {
			if (registedDBTableData.isEmpty()) {
				release();
			}
		}
	}

	/**
	 * 释放所有得资源
	 */
	@Override
	public void release() throws SQLException {
		
		synchronized (this) {
	        releaseConnection();
	        // Clearing the flag makes the next access re-run the query from the first row.
	        this.setCheckRowOverState(false);
		}
	}
	
	protected void releaseConnection() throws SQLException {
        synchronized (this) {
    		// Does nothing when no connection is open. Otherwise it closes the result set and
    		// statement, then commits when auto-commit is off; commit errors are only logged. It
    		// then closes the connection and nulls all three fields, so the next init opens fresh
    		// ones.
    		if (connection != null) {
                DBUtils.closeResultSet(resultSet);
                DBUtils.closeStatement(statement);
                try {
                    if (!connection.getAutoCommit()) {
                        connection.commit();
                    }
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                DBUtils.closeConnection(connection);
                connection = null; // 一定要把这个变量清空
                statement = null;
                resultSet = null;
            }
        }
	}

	/**
	 * 清理方法，释放所有资源
	 * 
	 */
	@Override
    public void finalize() throws Throwable {
        // Runs the same release as an explicit call, under the instance lock.
        synchronized (this) {
            super.finalize();
            release();
        }
	}

	/**
	 * 判断当前数据集是否已经遍历完成。
	 * 
	 * @return true 如果已经遍历完成。
	 */
	public boolean isCheckRowOver() {
	    
		return isCheckRowOver;
	}

	protected void setCheckRowOverState(boolean b) {
	    
		this.isCheckRowOver = b;
	}
}
