/*
 * Runs a database stored procedure through a JDBC CallableStatement and turns its result sets and
 * non-input parameters into ProcedureDataModel objects. It also reads and writes the procedure's
 * configuration as XML. When sharing is off, creatDataModel goes to creatCacheableDataModel, which
 * calls prepareCall and then createDataModels. prepareCall opens the connection, builds a "{call
 * name(?,...)}" string, binds inputs, registers outputs and executes. createDataModels collects
 * the models into dataModelList and releases. The transient connection and statement fields are
 * set by prepareCall and cleared by release, so prepareCall must run before createDataModels.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableDataConnection;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.api.StoreProcedureAssist;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.Connection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.restriction.DSRestrictionScene;
import com.fr.data.impl.restriction.SqlTimeoutChecker;
import com.fr.data.impl.restriction.TimeoutExecutor;
import com.fr.general.ComparatorUtils;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.interruption.Condition;
import com.fr.interruption.Conditions;
import com.fr.interruption.DSConditionScene;
import com.fr.log.FineLoggerFactory;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.restriction.dimension.Dimension;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Configuration is kept in Conf holders that clone copies one by one; the connection and statement
 * exist only between prepareCall and release.
 */
public final class StoreProcedure extends AbstractParameterTableData
		implements
			XMLable,
			TableDataConnection {


	/**
	 * Holds the models of the most recent execution. It is cleared at the end of a successful
	 * prepareCall and by resetDataModelList, and filled by createDataModels.
	 */
	private List dataModelList=new ArrayList();
	private Conf<Boolean> share=Holders.simple(false);
	/**
	 * A value of zero or less, such as the default -1, keeps every result set in memory, because
	 * the disk-cached model is chosen only when this is positive and exceeded.
	 */
	private Conf<Integer> maxMemRowCount = Holders.simple(-1);

	private Conf<String> query = Holders.simple("");
	private XmlColConf<Collection<StoreProcedureParameter>> procedureParameters = XmlHolders.collection(new ArrayList(),StoreProcedureParameter.class);
	/**
	 * Grows as result sets are read, and a name is added only once. readXML replaces the whole
	 * collection.
	 */
	private ColConf<Collection<String>> resultNames = Holders.collection(new ArrayList(),String.class);
	private transient java.sql.Connection connection;
	private transient CallableStatement statement;

	private Conf<com.fr.data.impl.Connection> database = Holders.obj(null,com.fr.data.impl.Connection.class);
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean isCalculating;
	private boolean isFirstExpand=true;

	private static final int MAX_IGNORE_COUNT = 100;
	/**
	 * 参数按名字排列
	 * @param parameters
	 * @return
	 */
	public static StoreProcedureParameter[] getSortPara(StoreProcedureParameter[] parameters){
		int len = parameters.length;
		StoreProcedureParameter[] resultPara = new StoreProcedureParameter[len];
		String[] names = new String[len];
		for(int i = 0; i < len; i++) {
			names[i] = parameters[i].getName(); 
    		
    	}
		// Sorts by the collation rules of the Chinese locale rather than by raw character codes.
		Arrays.sort(names, Collator.getInstance(Locale.CHINA));
    	for(int i = 0; i < len; i++) {
    		String s = names[i];
    		for(int j = 0; j < len; j++) {
    			if(ComparatorUtils.equals(s, parameters[j].getName())){
    				resultPara[i] = parameters[j];
    				break;
    			}
    		}
    	}
    	return resultPara;
	}
	
	/**
	 * Calculating.
	 * @param b 正在计算返回true,否则返回false.
	 */
	public void setCalculating(boolean b) {
	    this.isCalculating = b;
	}

	/**
	 * 是否正在计算.
	 * @return 正在计算返回true,否则返回false.
	 */
	public boolean isCalculating() {
	    return this.isCalculating;
	}

	
	public List getResultNames(){
		// Returns the live collection, not a copy. The cast works because every value this class
		// stores in the holder is an ArrayList.
		return (List)this.resultNames.get();
	}
	
	/**
	 * 通过名字得到ProcedureDataModel.
	 * @param name 名字
	 * @return 数据集
	 */
	public ProcedureDataModel getProcedureDataModel(Calculator calculator, String name) {
		// Each call executes the procedure, or goes through the cache when sharing is on, and then
		// picks the model whose name matches.
		return StoreProcedureAssist.findMatch(creatDataModel(calculator) , name);
	}

	/**
	 * 得到已生成的数据集个数.
	 * @return 个数
	 */
	public int getDataModelSize() {
		// Counts the models from the last execution; it does not run the procedure.
		return dataModelList.size();
	}

	
	/**
	 * ProcedureDataModel对象重置.
	 */
	public void resetDataModelList(){
		dataModelList.clear();
	}	

	/**
	 * 创建ProcedureDataModel数组.
	 * @return 数组
	 */
	public ProcedureDataModel[] creatLazyDataModel() {
		// Returns the models already built, without executing anything.
		return (ProcedureDataModel[])dataModelList.toArray(new ProcedureDataModel[dataModelList.size()]);
	}

	
	
	/**
	 * 创建ProcedureDataModel对象.
	 * @return 对象
	 */
	public ProcedureDataModel[] creatDataModel(Calculator calculator) {
		if (isShareTableData()){
			// When sharing is on, the cache provider gets the connection, the query text and this
			// instance. Otherwise the procedure is executed directly on every call.
			return (ProcedureDataModel[]) ManagerFactory.getCacheProvider()
					.getProcedureDataModel(database.get(),query.get(),this,calculator);
		}
		return creatCacheableDataModel(calculator);
	}

	

	/**
	 * 执行存储过程并生成数据集.
	 * @param calculator
	 * @return 数据集数组
	 */
	public ProcedureDataModel[] creatCacheableDataModel(CalculatorProvider calculator) {
		// SQL and table-data errors are logged, not thrown, and give an empty array. If no
		// statement could be prepared, createDataModels returns null and that null comes back from
		// here.
		try {
			prepareCall(calculator);
			return createDataModels(false);
		} catch (SQLException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		} catch (TableDataException e){
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		} finally{
			// createDataModels already releases on success; this second release then finds
			// connection null and does nothing.
			release();
		}
		// Reached only after one of the exceptions above has been logged.
		return new ProcedureDataModel[0];
	}
	
	/**
	 * 执行存储过程并生成数据集.
	 * @param calculator
	 * @param isCache
	 * @return 数据集数组
	 */
	public ProcedureDataModel[] creatCacheableDataModel(CalculatorProvider calculator,boolean isCache) {
		try {
			prepareCall(calculator);
			return createDataModels(isCache);
		} catch (SQLException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		} catch (TableDataException e){
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		} finally{
			release();
		}
		return new ProcedureDataModel[0];
	}	
	
	private void prepareCall(CalculatorProvider calculator) throws SQLException, TableDataException {
		// The lock covers this step only; createDataModels takes it again separately afterwards.
		synchronized (this) {
			try {
				// A connection failure is only logged. The statement stays null, so
				// createDataModels returns null.
				connection = database.get().createConnection();
			} catch (Exception ex) {
				FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
				return;
			}
	
			// Tests the holder object, not its text, so an empty query string gets past this
			// check.
			if (query == null) {
				return;
			}
	
			if (connection == null) {
				return;
			}
	
			// With autocommit off, release commits before closing the connection.
			connection.setAutoCommit(false);
			
			Dialect dialect = DialectFactory.generateDialect(connection);
			
			// processParameters keeps the order and length of getParameters(), so ps[i] below
			// lines up with parameters[i].
			Parameter[] ps = Parameter.providers2Parameter(processParameters(calculator, getParameters()));
			// Builds one placeholder per parameter, then lets ParameterHelper resolve template
			// parameters in that text.
			String newQuery = this.getNewQuery(dialect, ps);
			
			statement = connection.prepareCall(newQuery);
			StoreProcedureParameter[] parameters = this.getParameters();
			for (int i = 0; i < parameters.length; i++) {
				StoreProcedureParameter p = parameters[i];
				// The handler is chosen by the parameter's declared SQL type, which is also used
				// to register the output.
				SQLTypeHandler handler = dialect.buildSQLTypeHandlerFactory()
						.getTypeHandler(new Integer(p.getType()));
				// 纯输出参数不设值
				if (p.getSchema() != 2147483645) {
					try {
						// JDBC indices start at 1. createDataModels reads outputs back with the
						// same i + 1 mapping.
						int index = i + 1;
						// Binds the resolved value from ps, not the configured one. Formulas are
						// evaluated and dates are turned into text first.
						handler.setValue(statement, index, calculateHandlerValue(ps[i].getValue(), calculator), p.getType());
					} catch (UtilEvalError e) {
						// An evaluation failure is logged, and that index is left without a value
						// while the loop goes on.
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
					}
				}
	
				// 纯输入参数不注册输出
				if (p.getSchema() != 2147483646) {
	
					int index = i + 1;
					int type = p.getType();
					// Every parameter except schema 2147483646 is registered with its own type, so
					// createDataModels can read it back after execution.
					statement.registerOutParameter(index, type);
				}
			}
			//检查sql执行时间
			StoreProcedureExecution execution = new StoreProcedureExecution(Calculator.getSavedSessionNameSpace(),statement);
			SqlTimeoutChecker.checkExecution(execution);
			try {
				TimeoutExecutor.execute(execution);
			} catch (Exception ex) {
				// Any execution failure is rethrown as SQLException, so creatCacheableDataModel
				// logs it and returns an empty array.
				throw new SQLException(ex);
			}
			//将要所执行的查询放入日志
			StringBuffer sqlLog = new StringBuffer();
			// The logged text has ? placeholders, not the bound values, and is written only after
			// execution succeeds.
			sqlLog.append("SQL:\n"+newQuery);
			FineLoggerFactory.getLogger().info(sqlLog.toString());
			// If execution throws, this line is skipped and dataModelList keeps the previous run's
			// models.
			dataModelList.clear();
		}
	}

	
	/**
	 * Looks up each parameter's name in the calculator. If that gives null or Primitive.NULL, it
	 * looks up the parameter's current value instead. If a parameter named p resolves to 5, the
	 * copy gets 5. A null array gives an empty one, and a null calculator returns the same
	 * references unchanged.
	 */
	private ParameterProvider[] processParameters(CalculatorProvider calculator, ParameterProvider[] parameters) {

		if (parameters == null) {
			return new ParameterProvider[0];
		}

		ParameterProvider[] values = new ParameterProvider[parameters.length];

		for (int i = 0; i < parameters.length; i++) {

			values[i] = parameters[i];

			if(values[i] != null &&  calculator != null) {

				Object value = calculator.resolveVariable(values[i].getName());
				if (value == null || value == Primitive.NULL) {
					value = calculator.resolveVariable(values[i].getValue());
				}
				
				try {
					// A copy is taken so the setValue below changes the copy rather than the
					// configured parameter.
					values[i] = (ParameterProvider)values[i].clone();
				} catch (CloneNotSupportedException e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}

				// A value is applied only when one was resolved and the parameter type is not 31;
				// otherwise the copy keeps its configured value.
				if (value != null && ((StoreProcedureParameter) values[i]).getType() != 31) {
					values[i].setValue(value);
				} 
			}
		}

		return values;
	}

	/**
	 * Formulas are evaluated through calFormula, and java.util.Date values become text in the
	 * pattern yyyy-MM-dd HH:mm:ss. Every other value is bound as it is.
	 */
	private Object calculateHandlerValue(Object obj, CalculatorProvider calculator) throws UtilEvalError {

		if (obj instanceof FormulaProvider) {
			return calFormula(calculator, (FormulaProvider) obj);
		}
		if(obj instanceof java.util.Date) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return dateFormat.format(obj);
		}

		return obj;
	}

	/**
	 * If evaluation gives null or Primitive.NULL, the formula's stored result is used instead.
	 */
	private Object calFormula(CalculatorProvider calculator, FormulaProvider fp) throws UtilEvalError {

		Object obj = calculator.eval(fp);

		if (obj == null || obj == Primitive.NULL) {
			return fp.getResult();
		}

		return obj;
	}

	private String getNewQuery(Dialect dialect, Parameter[] ps) {
		
		return ParameterHelper.analyzeCurrentContextTableData4Templatee(getCallQuery(dialect, ps.length),
				ps);
	}
	
	/**
	 * Returns null when prepareCall built no statement. Result sets are named "Table", "Table1",
	 * "Table2" and so on, so three result sets give Table, Table1 and Table2. After those, each
	 * parameter except schema 2147483646 is read back, and the models from both steps are returned
	 * together.
	 */
	private ProcedureDataModel[] createDataModels(boolean isCacheable)
			throws TableDataException, SQLException {
		
		synchronized(this){
			if (statement == null) {
				return null;
			}
			
			// These charset names are passed down so createRowList can convert string values.
			String original = database.get().getOriginalCharsetName();
			String newCharset = database.get().getNewCharsetName();
			Dialect dialect = DialectFactory.generateDialect(connection);
			long executeTime = System.currentTimeMillis();
			// The pt argument is evaluated before the rows are read, so it covers only fetching
			// the ResultSet. Reading time is measured separately as rltime.
			ResultSet rs = statement.getResultSet();
	
			if (rs != null) {
				//结果集中第一个结果集
				dataModelList.add(this.createDataModelByResultSet(rs, dialect, "Table", newCharset, original, isCacheable, System.currentTimeMillis() - executeTime));
				int count = 0;
				// getMoreResults is false once the next result is an update count or there are
				// none, so the loop stops at the first update count.
				while (statement.getMoreResults()) {
					//结果集中的结果集 
					count++;
					executeTime = System.currentTimeMillis();
					rs = statement.getResultSet();
					dataModelList.add(this.createDataModelByResultSet(rs, dialect, "Table" + count, newCharset, original, isCacheable, System.currentTimeMillis() - executeTime));
				}
			}
	
			for (int i = 0, len = getParameters().length; i < len; i++) {
				StoreProcedureParameter parameter = getParameters()[i];
				if (parameter.getSchema() == 2147483646) {
					continue;
				}
				executeTime = System.currentTimeMillis();
				Object object = null;
				try{
					// A parameter whose value cannot be read is skipped without a model or a log
					// entry.
					object = statement.getObject(i + 1);
				} catch (SQLException e){
					continue;
				}
				if (object instanceof ResultSet) {
					rs = ((ResultSet) object);
					dataModelList.add(this.createDataModelByResultSet(rs, dialect, parameter.getName(), newCharset, original, isCacheable, System.currentTimeMillis() - executeTime));
				} else {
					List rowList = new ArrayList(1);
					// A scalar output becomes a one-row, one-column in-memory model. The parameter
					// name serves as both the model name and the column name.
					rowList.add(new Object[]{object});
					dataModelList.add(new MemCachedProcedureDataModel(rowList, new String[]{parameter.getName()},
							parameter.getName(), false, 0, System.currentTimeMillis() - executeTime));
				}
			}
			// Closes only the result set last held in rs. release then closes the statement and
			// the connection.
			DBUtils.closeResultSet(rs);
			release();
			return (ProcedureDataModel[])dataModelList.toArray(new ProcedureDataModel[dataModelList.size()]);
		}
	}
	
	//一个结果集中所有行生成一个数据集
	private ProcedureDataModel createDataModelByResultSet(ResultSet rs, Dialect dialect, String resultName,String newCharset,String original,boolean isCacheable, long pt)
			throws SQLException, TableDataException {
		
		// Every row is loaded into memory first, and then the model type is chosen. With
		// maxMemRowCount 1000, 1500 rows give the disk-cached model and 1000 rows give the
		// in-memory one. The disk-cached model ignores isCacheable.
		synchronized(this){
			//把resultName先放进去
			if(!this.resultNames.get().contains(resultName)){
				this.resultNames.add(resultName);
			}
			//生成Rowlist，相当于一个数据集
			long start = System.currentTimeMillis();
			ResultSetMetaData rsmd = rs.getMetaData();
			List rowList = createRowList(rs, rsmd, dialect, newCharset, original);
			long rltime = System.currentTimeMillis() - start;
			//如果max_memeory_row个数大于0，且rowCount大于大于max_memory_row，则生成一个DiskCache的SP数据集
			if(this.maxMemRowCount.get().intValue() > 0 && rowList.size() > this.maxMemRowCount.get().intValue() ) {
				return new DiskCacheProcereDataModel(rowList, createColumnName(rsmd), resultName, rltime, pt);
			} else{//生成Memory的SP数据集
				return new MemCachedProcedureDataModel(rowList, createColumnName(rsmd),
						resultName, isCacheable, rltime, pt);
			}
	}		
}
	
	/**
	 * Picks a type handler per column from the metadata and reads every row through them. A column
	 * whose read fails becomes null in that row. Strings are charset-converted when an original
	 * charset name is set.
	 */
	private List createRowList(ResultSet rs, ResultSetMetaData rsmd, Dialect dialect,String newCharset,String original) throws TableDataException, SQLException {
		synchronized(this){
			List rowList = new ArrayList();
			int columnCount = rsmd.getColumnCount();
			try {
				int[] columnTypes = new int[columnCount];
				if (rsmd != null) {
					for (int i = 0; i < columnCount; i++) {
						columnTypes[i] = rsmd.getColumnType(i + 1);
					}
				}
				
				SQLTypeHandler[] handlers = new SQLTypeHandler[columnCount];
		
				//给每一列确定一个typehandler，用以生成数据值
				
				for (int i = 0; i < columnCount; i++) {
					handlers[i] = (dialect.buildSQLTypeHandlerFactory().getTypeHandler(columnTypes[i]));
				}
		
				int count = 0;
				//行数限制
				RestrictionDealer dealer = Restrictions.getRestriction(DSRestrictionScene.ROW_COUNT);
				Dimension dimension = dealer.create(count);
				Condition row = Conditions.get(DSConditionScene.ROW);
				//一行一行读				
				while (rs.next()) {
					//一行中每一列是一个Object
					Object[] row_objects = new Object[columnCount];
					
					for (int i = 0; i < columnCount; i++) {
						try {
							SQLTypeHandler handler = handlers[i];
							row_objects[i] = handler.getValue(rs, i + 1, columnTypes[i]);
							//匹配字符编码
							if(StringUtils.isNotEmpty(original)){
								if(row_objects[i] instanceof String){
									row_objects[i] = DBUtils.changeCharset((String)row_objects[i], original, newCharset);
								}
							}
						} catch (SQLException e) {
							row_objects[i] = null;
						}
					}
					
					rowList.add(row_objects);
					
					// The check runs when count is 0, 256, 512 and so on. The metric passed is
					// count, one less than the rows already added.
					if ((count & 0xff) == 0) {
						//内存检查条件
						row.setMetric(count);
						MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet(row);
	
						//行数限制
						dimension.setMetric(count);
						// The row-count restriction and the memory alarm can throw here, and that
						// is caught below like a read failure.
						dealer.check(dimension);
					}
					
					count++;
				}
			} catch (Exception e) {
				try {
					// The connection is closed before the exception leaves, so later release calls
					// find it null and do nothing.
					this.release();
				} catch (Exception e1) {
					FineLoggerFactory.getLogger().error("Error happens while releaseConnection");
				}
				if (e.getCause() != null) {
					FineLoggerFactory.getLogger().error("Caused By:" + e.getCause().getMessage(), e.getCause());
				}
				// Every failure, including restriction and interrupt checks, reaches callers as a
				// TableDataException.
				throw new TableDataException(e.getMessage(), e);
			}
			
			return rowList;
		}
	}
	
	
	/**
	 * Only stored and returned here.
	 */
	public boolean isFirstExpand() {
		return isFirstExpand;
	}

	public void setFirstExpand(boolean b) {
		this.isFirstExpand=b;
	}
	
	private String[] createColumnName(ResultSetMetaData rsmd) throws SQLException {
		int count = rsmd.getColumnCount();
		String[] columnNames = new String[count];

		for (int i = 0; i < count; i++) {
			String name = rsmd.getColumnName(i + 1);
			// A blank column name becomes "Column" for the first column and "Column" plus its
			// index otherwise, so ["", "id", ""] gives ["Column", "id", "Column2"].
			columnNames[i] = ComparatorUtils.equals(name, "") ? "Column" + (i == 0 ? "" : String.valueOf(i)) : name;
		}
		return columnNames;
	}

	/**
	 * Does nothing when there is no connection, so a second call is a no-op. A commit failure is
	 * logged, and the connection is still closed and both fields are nulled.
	 */
	public void release() {
		synchronized (this) {
			if (connection != null) {
				DBUtils.closeStatement(statement);
				try {
					if (!connection.getAutoCommit()) {
						connection.commit();
					}
				} catch (SQLException e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
				DBUtils.closeConnection(connection);
				statement = null;
				connection = null;
			}
		}
	}

	public com.fr.data.impl.Connection getDatabaseConnection() {
		return database.get();
	}

	public void setDatabaseConnection(com.fr.data.impl.Connection connection) {
		database.set(connection);
	}

	/**
	 * Splits the query on dots. A single part is taken as the name, and otherwise the last two
	 * parts are schema and name. "a.b.c" gives schema b and name c, and the a is dropped.
	 */
	private Table initTable() {
		
		String[] data = query.get().split("\\.");
		if (ArrayUtils.getLength(data) <= 1) {
			return new Table(data[0]);
		}
		// 取最后两段作为schema和名字
		return new Table(data[data.length-2], data[data.length-1]);
	}

	/**
	 * With three parameters this gives "{call " plus the dialect's rendering of the table, then
	 * "(?,?,?)}". With zero parameters it gives "()".
	 */
	private String getCallQuery(Dialect dialect, int parameterLength) {

		StringBuffer cq = new StringBuffer();

		cq.append("{call ");

		Table table = initTable();

		cq.append(dialect.table2SQL(table) + "(");
		for (int i = 0; i < parameterLength; i++) {
			cq.append('?');
			if (i != parameterLength - 1) {
				cq.append(',');
			}
		}
		cq.append(')');
		cq.append("}");

		return cq.toString();
	}

	public String getQuery() {
		return this.query.get();
	}

	public void setQuery(String query) {
		this.query.set(query);
	}

	/**
	 * Builds a new array from the holder on every call, so changes to the array are not stored.
	 */
	public StoreProcedureParameter[] getParameters() {
		Collection list =  this.procedureParameters.get();
		return (StoreProcedureParameter[]) list.toArray(new StoreProcedureParameter[list.size()]);
	}

	/**
	 * The calculator is ignored; the configured parameters are returned.
	 */
	public ParameterProvider[] getParameters(Calculator c){
		return getParameters();
	}

	public void setParameters(StoreProcedureParameter[] parameters) {
		this.procedureParameters.set(ArrayUtils.toList(parameters));
	}

	/**
	 * Keeps every parameter except those with schema 2147483645, in their configured order.
	 */
	public StoreProcedureParameter[] get_IN_Parameters(){
		StoreProcedureParameter[] inParameters = new StoreProcedureParameter[0];
		StoreProcedureParameter[] parameters = this.getParameters();
		for (int i = 0, len = parameters.length; i < len; i++) {
			if (parameters[i].getSchema() == 2147483645) {
				continue;
			}
			inParameters = ArrayUtils
					.add(inParameters, parameters[i]);
		}
		return inParameters;
	}
	
	
	public boolean isShare() {
		return this.share.get().booleanValue();
	}

	public void setShare(boolean share) {
		this.share.set(share);
	}
	
	/**
	 * Reads the same holder as isShare.
	 */
	public boolean isShareTableData() {
		return this.share.get().booleanValue();
	}
	
	public int getMaxMemRowCount() {
		return this.maxMemRowCount.get().intValue();
	}

	public void setMaxMemRowCount(int maxMemRowCount) {
		this.maxMemRowCount.set(maxMemRowCount);
	}
	
	/**
	 * Adds name only when the connection is a NameDatabaseConnection whose name equals dsName.
	 */
	public void registerNoPrivilege(ArrayList<String> noPrivilegeDSNames, String dsName, String name) {

		com.fr.data.impl.Connection connection = this.getDatabaseConnection();
		if (connection instanceof NameDatabaseConnection
				&& ComparatorUtils.equals(dsName, ((NameDatabaseConnection) connection).getName())) {
			noPrivilegeDSNames.add(name);
		}
	}

	
	/**
	 * Handles one child node per call. The defaults false and -1 match what writeXML leaves out or
	 * writes. A Connection tag without a class attribute is ignored, and the tag "ParamterList"
	 * must match the spelling writeParameters uses.
	 */
	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()){
			return;
		}
		String tagName = reader.getTagName();		
		if("Attributes".equals(tagName)){
			setShare(reader.getAttrAsBoolean("share", false));
			setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
		}
		if ("Connection".equals(tagName)) {
			if ((reader.getAttrAsString("class", null))!= null) {
				setDatabaseConnection(TableDataXmlUtils.readXMLConnection(reader));
			}
		} else if ("Query".equals(tagName)) {
			String query;
			if ((query = reader.getElementValue()) != null) {
				setQuery(query);
			}
		} else if ("ParamterList".equals(tagName)){
			this.readParameters(reader);
		} else if ("ResultNames".equals(tagName)){
			this.readResultNames(reader);
		}
	}
	
	/**
	 * Collects the text of each Name child. The final set replaces the whole collection, which
	 * also overrides the reset made on attributes.
	 */
	private void readResultNames(XMLableReader reader){
		final ArrayList tempContainer = new ArrayList();
		reader.readXMLObject(new XMLReadable() {
			@Override
			public void readXML(XMLableReader reader) {
				if (reader.isAttr()) {
					resultNames.set(new ArrayList());
				}
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();

					if ("Name".equals(tagName)) {
						String text = reader.getElementValue();
						if (text != null) {
							tempContainer.add(text);
						}
					}
				}
			}
		});
		resultNames.set(tempContainer);
	}

	/**
	 * XML older than the version check stores every parameter in one string. If that string is
	 * absent, the newer format is read instead, with one StoreProcedureParameter built per "para"
	 * child.
	 */
	private void readParameters(XMLableReader reader) {
	    // 旧版本中,参数是一个字符串
		if(reader.getXMLVersion().isBefore711_FOR_STOREPROCEDURE_PARA()) {
			String parameterList;
			if ((parameterList = reader.getElementValue()) != null) {
				setParameterList(parameterList);
				return;
			}
		}
		// 新版本中,参数是一个数组
		final ArrayList list = new ArrayList();
		reader.readXMLObject(new XMLReadable() {
			@Override
			public void readXML(XMLableReader reader) {
				String tagName = reader.getTagName();
				if (tagName.equals("para")) {
					StoreProcedureParameter param = new StoreProcedureParameter();
					reader.readXMLObject(param);
					list.add(param);
				}
			}
		});
		this.procedureParameters.set(list);

	}


	/**
	 * Splits on "]" into groups of four tokens, taking the text after the first ':' in each.
	 * "name:a]type:12]schema:1]value:x]" gives one parameter named a with type 12, schema 1 and
	 * value x, because split drops the trailing empty token.
	 */
	private void setParameterList(String paramsString) {
		String[] namevalue = paramsString.split("]");

		StoreProcedureParameter[] parameters = new StoreProcedureParameter[namevalue.length / PARAMETER_PROPERTY_COUNT];

		for (int i = 0; i < namevalue.length; i += PARAMETER_PROPERTY_COUNT) {
			StoreProcedureParameter param = new StoreProcedureParameter();
			String name = namevalue[i];
			String type = namevalue[i + 1];
			String schema = namevalue[i + 2];
			String value = namevalue[i + 3];
			param.setName(name.substring(name.indexOf(':') + 1));
			param.setSchema(getIntSchema(schema));
			param.setType(getIntType(type));
			param.setValue(value.substring(value.indexOf(':') + 1));
			try {
				parameters[i / PARAMETER_PROPERTY_COUNT] = param;
			} catch (Exception ex) {
				FineLoggerFactory.getLogger().error("Out of bounds : " + i);
			}
		}

		this.setParameters(parameters);
	}

	private static final int PARAMETER_PROPERTY_COUNT = 4;

	private int getIntSchema(String schema) {
		try {
			// Text that does not parse falls back to schema 2147483646.
			return Integer.parseInt(schema.substring(schema.indexOf(':') + 1));
		} catch (Exception e) {
			return 2147483646;
		}
	}

	private int getIntType(String type) {
		try {
			// Text that does not parse falls back to Types.VARCHAR.
			return Integer.parseInt(type.substring(type.indexOf(':') + 1));
		} catch (Exception e) {
			return Types.VARCHAR;
		}
	}

	public com.fr.data.impl.Connection getDatabase() {
		return getDatabaseConnection();
	}

	/**
	 * share is written only when true, which readXML's default of false matches. The connection is
	 * written only when set.
	 */
	public void writeXML(XMLPrintWriter writer) {
	    writer.startTAG("Attributes");
	    if(isShare()){
			writer.attr("share", isShare());
		}
		writer.attr("maxMemRowCount", getMaxMemRowCount()).end();

		if (database.get() != null) {
			TableDataXmlUtils.writeXMLConnection(writer,database.get());
		}
		writer.startTAG("Query").textNode(this.getQuery()).end();
		this.writeParameters(writer);
		this.writeResultNames(writer);
	}
	
	private void writeResultNames(XMLPrintWriter writer) {
		writer.startTAG("ResultNames");
		// Writes at most the first 12 names, so any further names are lost after a write and read.
		for(int i = 0, len = Math.min(12, resultNames.get().size()); i < len; i ++){
			writer.startTAG("Name").textNode((String) ((List) this.resultNames.get()).get(i)).end();
		}
		writer.end();
		
	}


	private void writeParameters(XMLPrintWriter writer){
		int l = ArrayUtils.getLength(this.getParameters());

		// With no parameters, the whole ParamterList element is left out, and reading then keeps
		// the current parameters.
		if (l == 0) {
			return;
		}
	    writer.startTAG("ParamterList");
		StoreProcedureParameter[] parameters = this.getParameters();
		for (int i = 0; i < l; i++) {
		    writer.startTAG("para");
			parameters[i].writeXML(writer);
			writer.end();
		}
		writer.end();
	}
	
	public String toString(){
		return "StoreProcedure";
	}
	

		/**
		 * 返回空数据集.
		 * @param calculator
		 * @return 数据集
		 */
		@Override
		public DataModel createDataModel(Calculator calculator) {
			return DataModel.EMPTY_DATAMODEL;
		}

		/**
		 * 通过名字得到ProcedureDataModel.
		 * @param name 名字
		 * @return 数据集
		 */
		@Override
		public DataModel createDataModel(Calculator calculator, String name) {
			return getProcedureDataModel(calculator,name);
		}


		@Override
		public Object clone() throws CloneNotSupportedException {
			// Each Conf holder is cloned separately. The new dataModelList holds the same model
			// objects as this one.
			StoreProcedure sp = (StoreProcedure)super.clone();
			sp.database = (Conf<Connection>) this.database.clone();
			sp.procedureParameters = (XmlColConf<Collection<StoreProcedureParameter>>) this.procedureParameters.clone();
			sp.query = (Conf<String>) this.query.clone();
			sp.maxMemRowCount = (Conf<Integer>) this.maxMemRowCount.clone();
			sp.share = (Conf<Boolean>) this.share.clone();
			sp.dataModelList = new ArrayList();
			for (int i=0; i<this.dataModelList.size(); i++){
				sp.dataModelList.add(this.dataModelList.get(i));
			}
			sp.resultNames = (ColConf<Collection<String>>) this.resultNames.clone();
			return sp;
		}	
		
		/**
		 * Compares only the connection, the query text and the parameters element by element.
		 * share, maxMemRowCount and resultNames are ignored.
		 */
		public boolean equals(Object obj){
			return (obj instanceof StoreProcedure)
			&& ComparatorUtils.equals(database.get(), ((StoreProcedure) obj).getDatabaseConnection())
			&& ComparatorUtils.equals(query.get(), ((StoreProcedure) obj).getQuery())
			&& Arrays.equals(getParameters(), ((StoreProcedure) obj).getParameters());
		}

		private static final long serialVersionUID = 1L;
		public static final String XML_TAG = "StoreProcedure";
		
}
