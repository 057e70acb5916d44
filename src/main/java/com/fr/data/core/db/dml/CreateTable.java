/*
 * Collects column definitions and optional unique keys, then builds a CREATE TABLE statement for a
 * dialect and prepares it on a connection. Columns can be added as ready Column objects or built
 * from a name, type, size and flags. They are written in insertion order, separated by commas. The
 * dialect then appends its primary key clause into the same buffer, each unique constraint
 * follows, and the closing parenthesis comes last.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.key.createprimarykeysql.DialectCreatePrimaryKeyParameter;
import com.fr.data.core.db.dialect.base.key.createprimarykeysql.DialectCreatePrimaryKeySQLKey;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.UniqueKey;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateTable extends AbstractDML {
	/**
	 * Raw list of Column objects; their order here is the column order of the generated table.
	 */
	private List columnsList = new ArrayList();

	private String checkFilter = null;

	/**
	 * Stays null until the first unique key is added; null means no constraint section is written.
	 */
	private List uniqueKeyList = null;

	public CreateTable(Table table, Dialect dialect) {
		super(table, dialect);
	}

	public void addColumn(Column column) {
		columnsList.add(column);
	}

	public void clearColumn() {
		columnsList.clear();
	}

	public Column getColumn(int index) {
		return (Column) columnsList.get(index);
	}

	public int getColumnSize() {
		return columnsList.size();
	}

	public void addUniqueKey(UniqueKey uniqueKey) {
		if (uniqueKeyList == null) {
			uniqueKeyList = new ArrayList();
		}
		uniqueKeyList.add(uniqueKey);
	}

	/**
	 * 添加列
	 * 
	 * @param name
	 *            列名
	 * @param valueType
	 *            值类型
	 * @param size
	 *            大小
	 */
	public void addColumn(String name, int valueType, int size) {
		// Shortest form: the column is nullable, has no default, is not auto-increment and is not
		// a primary key.
		this.addColumn(name, valueType, size, Boolean.valueOf(false), null, Boolean.valueOf(false),
				Boolean.valueOf(false));
	}

	public void addColumn(String name, int valueType, int size, Boolean isNotNull, String defaultValue,
						  Boolean autoIncrementMode) {
		this.addColumn(name, valueType, size, isNotNull, defaultValue, autoIncrementMode, Boolean.valueOf(false));
	}

	/**
	 * @param name
	 *            列名
	 * @param valueType
	 *            值类型
	 * @param size
	 *            大小
	 * @param notallow
	 *            不允许为空
	 * @param defaultValue
	 *            默认值
	 * @param autoIncrementMode
	 *            自增
	 * @param primaryKey
	 *            主键
	 */
	public void addColumn(String name, int valueType, int size, Boolean notallow, Object defaultValue,
						  Boolean autoIncrementMode, Boolean primaryKey) {
		Column col = new Column();
		col.setName(name);
		col.setValueType(valueType);
		col.setColumnSize(new ColumnSize(size));
		// The flag is inverted here: notallow true means the column disallows null. notallow must
		// not be null, because it is unboxed.
		col.setAllowNull(!notallow.booleanValue());
		col.setDefaultValue(defaultValue);
		col.setPrimaryKey(primaryKey);
		col.setSelfIncrease(autoIncrementMode);

		this.addColumn(col);
	}

	public PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
		String sqlStr = this.toStatementSQLString(dialect, conn);
		FineLoggerFactory.getLogger().debug(sqlStr);

		return conn.prepareStatement(sqlStr);
	}

	public String toStatementSQLString(Dialect dialect, Connection conn) {
		if (getTable() == null) {
			return null;
		}

		// With no columns there is no valid body, so null is returned instead of "CREATE TABLE
		// t()".
		if (columnsList.isEmpty()) {
			return null;
		}

		String tableName = getTable().toStatementSQLString(dialect);
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append(tableName).append('(');

		int size = columnsList.size();

		for (int i = 0; i < size; i++) {
			Column column = getColumn(i);
			sb.append(column.toSQL(dialect, conn, tableName));
			// A comma goes only between columns; with columns a and b the body is a's SQL, then a
			// comma, then b's SQL.
			if (i < size - 1) {
				sb.append(',');
			}
		}

		// 根据不同的数据库类型生成语句
		dialect.execute(DialectCreatePrimaryKeySQLKey.KEY, new DialectCreatePrimaryKeyParameter(this, sb));

		// 生成唯一约束.
		if (uniqueKeyList != null) {
			// Unique keys need dialect support for inline constraints; without it, building fails
			// with a RuntimeException instead of dropping the keys.
			if (!dialect.supportsUniqueConstraintInCreateAlterTable()) {
				throw new RuntimeException("Can not create unique key!");
			}

			for (Iterator it = uniqueKeyList.iterator(); it.hasNext();) {
				UniqueKey uniqueKey = (UniqueKey) it.next();
				String constraint = uniqueKey.sqlConstraintString(dialect);
				// A key whose constraint string is null is skipped and adds no separator.
				if (constraint != null) {
					sb.append(", ").append(constraint);
				}
			}
		}

		sb.append(')');
		FineLoggerFactory.getLogger().debug(sb.toString());
		return sb.toString();
	}

}
