package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.DialectEmptyParameter;
import com.fr.data.core.db.dialect.base.DialectParameter;
import com.fr.data.core.db.dialect.base.DialectResultKey;
import com.fr.data.core.db.dialect.base.DialectResultWithExceptionKey;
import com.fr.data.core.db.dialect.base.DialectVoidKey;
import com.fr.data.core.db.dialect.base.DialectVoidWithExceptionKey;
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

/**
 * 本接口代表数据库方言接口
 * 用于屏蔽数据库操作的不同
 */
public interface Dialect {
	/**
	 * Values for the int argument of setForeignKeyChecks: 1 turns foreign key checks on, 0 turns
	 * them off.
	 */
	int ENABLE_FOREIGN_KEY_CHECKS = 1;
	int DISABLE_FOREIGN_KEY_CHECKS = 0;

	/**
	 * 通过传入的操作数据库的类,创建物理数据库表,ObjectMappingTable是工程中的类名,不是数据库的表名。
	 * 
	 * @param jdbcO
	 *              操作对象
	 * @param con
	 *              数据库连接
	 * @param mappingTables
	 *              映射表
	 * @throws Exception 抛错
	 */
	void initTables(JDBCDataAccessObjectOperator jdbcO, Connection con,
					ObjectMappingTable[] mappingTables) throws Exception;

	/**
	 * 初始化列对象
	 * 
	 * @param busyLogic
	 *            参数
	 * @param column
	 *            列
	 * @return 创建列的语句 string
	 */
	StringBuffer columnInit(StringBuffer busyLogic, Column column);

	/**
	 * 用在进行需要remove或者delete的时候对语句的构建
	 * 
	 * @param isReturnReferences  逻辑参数
	 * @param isCascade 是否级联
	 *            逻辑参数
	 * @param columnType 参数
	 * @return 返回删除的语句的 where 部分 string
	 */
	String cascadeDeletePosition(boolean isReturnReferences, boolean isCascade,
								 StringBuffer columnType);

	/**
	 * 返回FrResultSet的流大小
	 * 
	 * @return 流大小 int
	 */
	int getFetchSize();

	/**
	 * 返回在设计器中的字段数据类型
	 * 
	 * @param s 类型描述
	 * @return 字段类型
	 */
	String column2SQL(String s);
	
    /**
     * 返回在where 语句中的字段数据类型
     * @param s 类型描述
     * @param type 字段类型
     * @return 字段描述主要是用于占位符还是用一般的字符串
     */
    String column2SQL4WhereSQL(String s, int type);

	/**
	 * 返回列的通过类型.
	 * 
	 * @param i
	 *          列代码
	 * @param parameter
	 *          是否是带参数的类型
	 * @return 返回类型的字符串表示 string
	 */
	String columnType2SQL(int i, String parameter);

	/**
	 * 返回特定方言下建表语句
	 * 
	 * @param table
	 *              表
	 * @return 该方言下的建表语句 string
	 */
	String table2SQL(Table table);

	/**
	 * 返回数据库中的所有模式
	 * 
	 * @param con
	 *            连接
	 * @return 所有模式的string数组
	 * @throws java.lang.Exception 取模式时的抛错
	 */
	String[] getSchemas(Connection con) throws Exception;

	/**
	 * 返回指定表的所有存储过程
	 * 
	 * @param c   连接
	 * @param con 数据库连接
	 * @param dialectExtend   扩展
	 * @param isView 是否是视图
	 * @return 表所有存储过程的tableprocedure数组的
	 * @throws java.lang.Exception 取存储过程时的抛错
	 */
	TableProcedure[] getTableProcedure(com.fr.data.impl.Connection c, Connection con, String dialectExtend, boolean isView)
			throws Exception;

	/**
	 * 按照给定的目录、模式获取的数据库存储过程
	 * 
	 * @param con 数据库连接
	 * @param catalog         目录
	 * @param dialectExtend  模式
	 * @return tableprocedure[]的tableprocedure数组
	 * @param isAllTableProcedure 是否获取所有存储过程
	 */
	TableProcedure[] getProcedureList(Connection con, String catalog,
									  String dialectExtend, boolean isAllTableProcedure);

	/**
	 * 返回表所有的视图数组
	 * 
	 * @param con
	 *        数据库连接
	 * @param dialectExtend
	 *        扩展
	 * @param isView
	 *        是否是视图
	 * @return 返回表所有视图的结果集tableprocedure的数组
	 * @throws java.lang.Exception 取视图时的抛错
	 */
	TableProcedure[] getTableProcedure(Connection con, String dialectExtend,
									   boolean isView) throws Exception;

	/**
	 * create/alter table命令是否支持UNIQUE约束
	 * 
	 * @return true 支持完整的UNIQUE约束，即在列db.column1名字后添加unique；false，不支持
	 *         注意：返回false时意思是单独在列db.column1名字后添加unique；而非整个不支持！
	 */
	boolean supportsUniqueConstraintInCreateAlterTable();

	/**
	 * 是否支持UNIQUE字段数据重复是否异常的判断
	 * 
	 * @return true是 false否
	 */
	boolean supportsUniqueViolationExceptionCheck();

	/**
	 * 是否UNIQUE字段重复插入,即违反UNIQUE约束异常
	 * 
	 * @param e
	 *      数据库异常
	 * @return 是true否false
	 */
	boolean isUniqueViolationException(SQLException e);

	/**
	 * 获取存储过程文本.
	 * 
	 * @param conn
	 *            链接
	 * @param storeProcedureName
	 *            存储过程名
	 * @param dialectExtend
	 *            模式
	 * @return 存储过程文本 string
	 */
	String getStoreProcedureText(Connection conn, String storeProcedureName,
								 String dialectExtend);

	/**
	 * 创建序列
	 * 
	 * @param con
	 *            数据库连接
	 * @param columnName
	 *            列名称
	 * @param tableName
	 *            表名称
	 * @param schemaName
	 *            模式名称
	 * @return 返回创建的序列名 string
	 */
	String createSequence(Connection con, String columnName, String tableName,
						  String schemaName);

	/**
	 * 为序列参数创建触发器
	 * 
	 * @param conn
	 *            数据库连接
	 * @param parameterName
	 *            参数名
	 * @param procedureComment
	 *            解释
	 */
	void createTriggerForSequenceParameter(Connection conn, String parameterName,
										   String procedureComment);

	/**
	 * 获取自增主键列的SQL语句
	 * 
	 * @param table
	 *            表名
	 * @param primaryKey
	 *            主键列名
	 * @param type
	 *            类型
	 * @return 自增主键列的SQL语句 string
	 */
	String getIdentitySelectString(String table, String primaryKey, int type)
			throws Exception;

	/**
	 * 设置自动递交
	 * 
	 * @param con 
	 *            连接
	 * @param auto
	 *            是否自动提交
	 * @exception java.sql.SQLException 数据库连接的异常
	 */
	void setAutoCommit(Connection con, boolean auto) throws SQLException;

	/**
	 * 是否支持插页符
	 * 
	 * @return true 是支持
	 */
	boolean supportsLimitOffset(String key);

	/**
	 * 设置起始查询的SQL语句
	 * 
	 * @param sql 
	 *            sql语句
	 * @param offset
	 *            偏移量
	 * @param limit
	 *            页数
	 * @return 最终的查询语句 string
	 */
	String getLimitString(String sql, int offset, int limit);

	/**
	 * 返回max的count统计语句.
	 * 
	 * @param tableName
	 *            表名
	 * @return 最终查询语句 string
	 */
	String getCountSql(String tableName);

	/**
	 * 返回列的数据是否是日期格式
	 * 
	 * @param conn 链接
	 * @param jdbcVersion 版本号
	 * @param table  表
	 * @param columnName 列名
	 * @return 是否是日期格式的布尔值 boolean.
	 */
	boolean isYearData(Connection conn, int jdbcVersion,
					   Table table, String columnName);

	/**
	 * 返回定时调度所用数据库的代理类名
	 * 
	 * @return 字符串代理名 string
	 */
	String quartzDelegateClass();

	/**
	 * 返回定时调度所用数据库代理的key
	 *
	 * @return 返回key的值 string
	 */
	String quartzDelegateKey();

	/**
	 * 默认的validationQuery，作为数据库链接的有效性检查,采用该语句
	 * 
	 * @param conn
	 *           数据库连接
	 *@return 验证的语句 string
	 */
	String defaultValidationQuery(Connection conn);

	/**
	 * 是否支持fetchtext
	 * 
	 * @return 是否支持的布尔值 boolean.
	 */
	boolean isSupportFetchText();

	/**
	 * 根据表格名称和别名得到真实用户名
	 *
	 * @param conn       数据库连接
	 * @param catalog    库
	 * @param mode       模式
	 * @param tableName  表名
	 * @return 真实用户名 string
	 */
	String getTableCommentName(Connection conn, String catalog, String mode, String tableName);

	/**
	 * 得到表格字段的信息对象
	 *
	 * @param conn       数据库连接
	 * @param databaseName 库名
	 * @param tableName  表名
	 * @param schema     模式
	 * @return 表格字段的信息 list
	 */
	List<FieldMessage> getTableFieldsMessage(Connection conn, String databaseName, String tableName, String schema);

	/**
	 * 得到表格字段的一些信息
	 *
	 * @param conn       数据库连接
	 * @param tableName  表名
	 * @param mode       模式
	 * @param reportName 报表名称
	 * @return 表格字段的信息 list
	 */
	List<Map<String,Object>> getTableFieldsInfor(Connection conn, String tableName, String mode, String reportName);

	/**
	 * 将数值转换"ToChar"
	 * @param obj
	 *            值
	 * @param type
	 *            值类型
	 * @return 数值 object
	 */
	Object parseValue(Object obj, int type);

	/**
	 * 返回所有的存储过程的参数声明
	 * 
	 * @param conn
	 *            数据库连接
	 * @param storeProcedureName
	 *            存储过程的名称
	 * @param dialectExtend
	 *            扩展
	 * @return 参数声明 storeprocedureparameter数组
	 */
	StoreProcedureParameter[] getStoreProcedureDeclarationParameters(
			Connection conn, String storeProcedureName, String dialectExtend);

	/**
	 * 返回FR内定的对应SQL类型的处理器集合.
	 * 
	 * @return 返回FR内定的对应SQL类型的处理器集合 sqltypehandlerfactory.
	 */
	SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

	/**
	 * @return 返回是否提供级联删除
	 */
	boolean supportsCascadeDelete();

	/**
	 * 返回构建外键的语句
	 * 
	 * @param tableName
	 *            外键表名称
	 * @param pColumnNames
	 *            外键列名称数组
	 * @param refTable
	 *            关联表名
	 * @param refColumnNames
	 *            关联列名数组
	 * @param cascadeDelete
	 *            是否级联删除
	 * @return 外键约束创建语句 string
	 */
	String buildForeignKeyString(String tableName, String[] pColumnNames,
			String refTable, String[] refColumnNames, boolean cascadeDelete);

	/**
	 * 更新外键
	 * 
	 * @param conn
	 *            链接
	 * @param fakeFKList
	 *            外键列表
	 * @param t
	 *            表
	 * @param isCorrect
	 *            是否存在正常
	 */
	void updateForeignKey(Connection conn, List<ForeignKey> fakeFKList, Table t,
			boolean isCorrect);

	/**
	 * 通过传进来参数,创建分页查询的结果集.
	 * 
	 * @param con
	 *            FR的数据库连接类.
	 * @param wrapped
	 *            java的数据库连接类
	 * @param stmt
	 *            通过链接产生的statement
	 * @param columnNames
	 *            列名
	 * @param sql
	 *            查询语句
	 * @param pageSign
	 *            签名
	 * @param limitChar
	 *            流控制方式
	 * @param limitArgument
	 *            流控制数目
	 * @return 生成SQL返回的结果集 resultset
	 */
	ResultSet createLimitResultSet(com.fr.data.impl.Connection con,
			Connection wrapped, Statement stmt, String[] columnNames,
			String sql, String pageSign, String limitChar, long limitArgument)
			throws SQLException;

	/**
	 * @param wrapped
	 *            数据库连接
	 * @throws java.sql.SQLException 数据库连接时的抛错
	 * @return 用这个链接 statement.
	 */
	Statement createLimitUseStatement(Connection wrapped) throws SQLException;

	/**
	 * Limit的SQL语句的构造.
	 * 
	 * @param sql
	 *            查询SQL语句
	 * @param columnsNameArray
	 *            字段说明
	 * @param numberOfLines
	 *            最大行数
	 * @return 查询生成语句 string
	 * @throws NotSupportedException 不支持时抛出
	 */
	String createLimitSQL(String sql, String[] columnsNameArray,
			long numberOfLines) throws NotSupportedException;

	/**
	 * 获取第几行
	 * 
	 * @param tableName 表
	 * @param i
	 *            行数
	 * @return sql string
	 */
	String getSpecificRowSql(String tableName, int i);

	/**
	 * 返回行区间
	 * 
	 * @param tableName 表名
	 * @param top      开始行
	 * @param bottom 结束行
	 * @param columnNames 列名
	 * @return sql string
	 */
	String getRowRangeSql(String tableName, int top, int bottom, String[] columnNames);

	/**
	 * 返回前n行
	 * 
	 * @param n  前n行
	 * @param table 表
	 * @return sql string
	 * @throws NotSupportedException 错误
	 */
	String getTopNRowSql(int n, Table table) throws NotSupportedException;

	/**
	 * 是否支持查询中间有插入
	 * 
	 * @param key 类型
	 * @return 是true 否false
	 */
	boolean isSupportQueryWhileInsert(int key);

	/**
	 * 获取表格的列信息
	 * 
	 * @param conn         数据库连接
	 * @param set          类结果集
	 * @param catalogName 模式
	 * @param schemaName 表名
	 * @param tableName 名
	 * @return columninformation[]
	 * @throws java.sql.SQLException java的数据库连接抛错
	 */
	ColumnInformation[] getColumnInformation(Connection conn, ResultSet set,
			String catalogName, String schemaName, String tableName)
			throws SQLException;

	/**
	 * 设置外键检查
	 * 
	 * @param conn
	 *            数据库连接
	 * @param value
	 *            是否
	 */
	void setForeignKeyChecks(Connection conn, int value);

	/**
	 * 创建create语句
	 * 
	 * @param tableName
	 *            表名
	 * @return sql string
	 */
	String createSQL4Columns(String tableName);

	/**
	 * 获取数据库内配置文件中所配置的所有存储过程
	 * 
	 * @param c
	 *           数据库连接
	 * @param catalog 模式
	 * @return tableprocedure[]
	 */
	TableProcedure[] getAllTableProcedure(com.fr.data.impl.Connection c,
			String catalog);

	/**
	 * statement构建
	 * 
	 * @param con   数据库连接
	 * @param key  类型
	 * @return statement
	 * @throws java.sql.SQLException java的数据库连接抛错
	 */
	Statement createStatement(Connection con, String key) throws SQLException;

	/**
	 * 执行查询操作
	 * 
	 * @param stmt stmt
	 * @param sql  sql
	 * @param conn conn
	 * @return resultset
	 * @throws java.sql.SQLException sql
	 */
	ResultSet executeQuery(Statement stmt, String sql, Connection conn) throws SQLException;

	/**
	 * 是否为null
	 *
	 * @param value 值类型
	 * @return 是否是null的布尔型
	 */
	boolean isNULL(Object value);

	/**
	 * 触发器改变
	 *
	 * @param con            数据库连接
	 * @param table          表信息
	 * @param triggerAction 改变动作
	 */
	void notifyTriggerChange(Connection con, Table table,
			TriggerAction triggerAction);

	/**
	 * 远程过程调用
	 * 
	 * @param con 数据库连接
	 * @param procedure      过程名
	 * @throws SQLException 数据库连接的异常
	 * @return object[]值
	 */
	Object[] remoteProcedureCall(Connection con, String procedure)
			throws SQLException;

	<E extends DialectParameter> void execute(DialectVoidKey<E> key, E parameter);

	<E extends DialectParameter, T extends Throwable> void execute(DialectVoidWithExceptionKey<E, T> key, E parameter) throws T;

	<E extends DialectParameter, R> R execute(DialectResultKey<E, R> key, E parameter);

	<E extends DialectParameter, R, ET extends Throwable> R execute(DialectResultWithExceptionKey<E, R, ET> key, E parameter) throws ET;

	/**
	 * The overloads without a parameter are for keys whose parameter type is
	 * DialectEmptyParameter. AbstractDialect passes DialectEmptyParameter.EMPTY for them.
	 */
	void execute(DialectVoidKey<DialectEmptyParameter> key);

	<T extends Throwable> void execute(DialectVoidWithExceptionKey<DialectEmptyParameter, T> key) throws T;

	<R> R execute(DialectResultKey<DialectEmptyParameter, R> key);

	<R, ET extends Throwable> R execute(DialectResultWithExceptionKey<DialectEmptyParameter, R, ET> key) throws ET;

}
