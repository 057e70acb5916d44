/*
 * Builds SELECT statements for one table from a list of column names, an optional condition,
 * order-by columns and optional paging. genTmpSelectSQLString makes the SELECT ... FROM part, and
 * the condition and ORDER BY are appended after it. For the statement form, the dialect may wrap
 * the result in its limit syntax. There are three text forms: the statement form with
 * placeholders, bound from parameter 1; a literal form that uses the condition's normal SQL; and a
 * no-row form used to read column metadata.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.dao.page.PageConfiguration;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SELECT DML.
 */
public class Select extends AbstractDML {
	/**
	 * An empty list means all columns (*).
	 */
	private List selectColumnNameList = new ArrayList(8);
	private List orderbyList = new ArrayList(4);
	private Where where;

	private PageConfiguration pageConfiguration;

	public Select(Table table, Dialect dialect) {
		this(table, null, dialect);
	}

	public Select(Table table, Where where, Dialect dialect) {
		super(table, dialect);

		this.where = where;
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	public Where getWhere() {
		return where;
	}


	/**
	 * 添加一个查询结果的表列名.
	 * 
	 * @param columnName
	 *            表列名(物理字段名)
	 */
	public void addColumnName(String columnName) {
		// Null names are ignored; each name is passed through dialect.column2SQL when the SQL is
		// built.
		if (columnName != null) {
			selectColumnNameList.add(columnName);
		}
	}

	/**
	 * 添加一个排序列
	 *
	 * @param columnName 列名，不是判断式
	 * @param asc 是否是升序
	 */
	public void addOrderBy(String columnName, boolean asc) {
		if (columnName != null) {
			orderbyList.add(new OrderBy(columnName, asc));
		}
	}

	public PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
		String sqlStr = this.toStatementSQLString(dialect);
		FineLoggerFactory.getLogger().debug(sqlStr);

		PreparedStatement ps = conn.prepareStatement(sqlStr);
		// Placeholders come only from the condition, so binding starts at index 1.
		if (where != null) {
			where.applyColumnTypeValue(dialect, conn, this.getTable(), ps, 1);
		}

		return ps;
	}

	/**
	 * 返回没有任何结果的SQL语句. 本方法用于取得查询结果集的列信息而不其间查询数据, 如:
	 * 
	 * select id,name from page where 1=2
	 * 
	 * 
	 * @return 创建的无结果语句字符串
	 */
	public String noResultSQL() {
		if (this.getTable() == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(genTmpSelectSQLString());
		// 1=2 never holds, so the query returns no rows but still exposes the column list; no
		// condition is added, e.g. "SELECT * FROM t where 1=2".
		sb.append(" where 1=2");
		sb.append(generateOrderSql());
		return sb.toString();
	}

	public String toStatementSQLString(Dialect dialect) {
		if (this.getTable() == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(genTmpSelectSQLString());

		if (where != null) {
			sb.append(where.toStatementSQLString(dialect));
		}

		sb.append(generateOrderSql());

		// Paging is applied last, so the limit wraps the ordered query.
		return configPage(sb.toString(), dialect);
	}

	/**
	 * 如果需要分页，则需要使用驱动支持的分页功能
	 * 
	 * @param statementSQL
	 *            语句SQL
	 * @param dialect
	 *            方言
	 * @return 分页后的SQL
	 */
	private String configPage(String statementSQL, Dialect dialect) {
		if (isPageSelect(dialect, statementSQL)) {
			// The dialect rewrites the whole SQL using the start row and the page size.
			return dialect.getLimitString(statementSQL, pageConfiguration.getStart(), pageConfiguration.getPageSize());
		} else {
			return statementSQL;
		}
	}

	/**
	 * 判断是否为分页SQL
	 * 
	 * @param dialect
	 *            方言
	 * @param statementSQL
	 *            SQL
	 * @return 是则返回true
	 */
	private boolean isPageSelect(Dialect dialect, String statementSQL) {
		// Paging needs all three: dialect support for this SQL, a configuration, and that
		// configuration reporting itself valid; otherwise the SQL is returned unchanged.
		return dialect.supportsLimitOffset(statementSQL) && pageConfiguration != null && pageConfiguration.isValid();
	}

	/**
	 * Same as the statement form, but uses the condition's normal text and applies no paging.
	 */
	public String toNormalSQLString() {
		if (this.getTable() == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();

		sb.append(genTmpSelectSQLString());

		if (where != null) {
			sb.append(where.toNormalSQLString(dialect));
		}

		sb.append(generateOrderSql());

		return sb.toString();
	}

	private String genTmpSelectSQLString() {
		// Guards against a null dialect field; the constructor already replaces a null dialect.
		if (dialect == null) {
			dialect = DialectFactory.getDefaultDialect();
		}
		int selsize = selectColumnNameList.size();
		String[] selectColumnFieldNames;
		if (selsize == 0) {
			selectColumnFieldNames = new String[] { "*" };
		} else {
			selectColumnFieldNames = new String[selsize];

			for (int i = 0; i < selsize; i++) {
				selectColumnFieldNames[i] = dialect.column2SQL((String) selectColumnNameList.get(i));
			}
		}

		String tableName = this.getTable().toStatementSQLString(dialect);

		String columnName = "";

		StringBuffer sb = new StringBuffer();
		sb.append(' ');
		// Columns are joined by commas and framed by single spaces; with a and b this gives
		// "SELECT a,b FROM t", with the names as column2SQL renders them.
		for (int i = 0, len = selectColumnFieldNames.length; i < len; i++) {
			columnName = selectColumnFieldNames[i];
			sb.append(columnName);
			if (i < len - 1) {
				sb.append(',');
			}
		}
		sb.append(' ');
		columnName = sb.toString();

		return "SELECT" + columnName + "FROM " + tableName;
	}

	/**
	 * Order by语句
	 *
	 * @return sql语句
	 */
	private String generateOrderSql() {
		if (dialect == null) {
			dialect = DialectFactory.getDefaultDialect();
		}

		// With a ascending and b descending this yields " Order by a asc, b desc"; an empty list
		// yields "", so callers can always append the result.
		if (orderbyList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(" Order by ");
			OrderBy orderBy;

			for (int i = 0, len = orderbyList.size(); i < len; i++) {
				orderBy = (OrderBy) orderbyList.get(i);

				if (i != 0) {
					sb.append(", ");
				}

				sb.append(dialect.column2SQL(orderBy.getColumnName()));
				if (orderBy.isAsc()) {
					sb.append(" asc");
				} else {
					sb.append(" desc");
				}
			}

			return sb.toString();
		}

		return "";
	}

	/**
	 * 设置分页信息
	 *
	 * @param pageConfiguration
	 *            分页信息
	 * @return 返回当前的Select操作
	 */
	public Select setPageConfiguration(PageConfiguration pageConfiguration) {
		// Returns this so the call can be chained.
		this.pageConfiguration = pageConfiguration;
		return this;
	}
}
