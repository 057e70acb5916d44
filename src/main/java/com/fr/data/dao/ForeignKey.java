/*
 * Holds a foreign key definition (local columns, referenced table and columns, a primary key
 * reference flag, a cascade delete flag) and renders it as ALTER TABLE statements. The add
 * statements hand the quoted column lists to the dialect, which builds the constraint text and
 * decides whether and where the cascade clause goes. The drop statement is written without the
 * dialect apart from the table name. Fields have plain getters and setters and can change between
 * renderings.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.io.Serializable;

/**
 * 外键类
 */
public class ForeignKey implements Serializable {
	/**
	 * 外键约束名字，每张表的外键名字不能相同
	 */
	private String foreignKeyName;
	/**
	 * 作为外键存在的字段
	 */
	private String[] ColumnNames;
	/**
	 * 所参照的表名
	 */
	private String relatedTableName;
	/**
	 * 所参照字段的名字
	 */
	private String[] relatedColumnNames;

	/**
	 * 是否是所关联表的主键
	 */
	private boolean referencesPrimaryKey = false;
	/**
	 * 删除是是否级联删除
	 */
	private boolean delCascade;

	/**
	 * All six values are stored as given; the arrays are kept by reference.
	 */
	public ForeignKey(String foreignKeyName, String[] ColumnNames, String relatedTableName, String[] relatedColumnNames, boolean referencesPrimaryKey, boolean delCascade) {
		this.foreignKeyName = foreignKeyName;
		this.ColumnNames = ColumnNames;
		this.relatedTableName = relatedTableName;
		this.relatedColumnNames = relatedColumnNames;
		this.referencesPrimaryKey = referencesPrimaryKey;
		this.delCascade = delCascade;
	}

	public String getForeignKeyName() {
		return foreignKeyName;
	}

	public void setForeignKeyName(String foreignKeyName) {
		this.foreignKeyName = foreignKeyName;
	}

	public String[] getColumnNames() {
		return this.ColumnNames;
	}

	public void setColumnNames(String[] ColumnNames) {
		this.ColumnNames = ColumnNames;
	}

	public String getRelatedTableName() {
		return relatedTableName;
	}

	public void setRelatedTableName(String relatedTableName) {
		this.relatedTableName = relatedTableName;
	}

	public String[] getRelatedColumnNames() {
		return relatedColumnNames;
	}

	public void setRelatedColumnNames(String[] relatedColumnNames) {
		this.relatedColumnNames = relatedColumnNames;
	}

	public boolean isReferencesPrimaryKey() {
		return referencesPrimaryKey;
	}

	public void setReferencesPrimaryKey(boolean referencesPrimaryKey) {
		this.referencesPrimaryKey = referencesPrimaryKey;
	}

	public boolean isDelCascade() {
		return delCascade;
	}

	public void setDelCascade(boolean delCascade) {
		this.delCascade = delCascade;
	}

	/**
	 * 产生一个添加此外键的sql语句
	 * @param currTable 添加外键的表
	 * @param dialect 方言接口
	 * @return 添加外键sql
	 */
	public String createAddForeignKeySql(Table currTable, Dialect dialect) {
		// The dialect builds the constraint text from the key name, the dialect-quoted local and
		// related column lists, the related table name and the primary key flag, after alter table
		// and the table's statement text.
		StringBuffer sql = new StringBuffer("alter table ").append(currTable.toStatementSQLString(dialect)).append(dialect.buildForeignKeyString(this.getForeignKeyName(), this.getSqlColumnNames(this.getColumnNames(), dialect),
				this.getRelatedTableName(), this.getSqlColumnNames(this.getRelatedColumnNames(), dialect), referencesPrimaryKey));

		// cascadeDeletePosition receives this flag to decide where and whether to add the cascade
		// clause.
		boolean supportsCascadeDelete = dialect.supportsCascadeDelete();
		return dialect.cascadeDeletePosition(delCascade, supportsCascadeDelete, sql);

	}

	/**
	 * Quotes each name with dialect.column2SQL into a new array of the same length; a null array
	 * stays null.
	 */
	private String[] getSqlColumnNames(String[] columnNames, Dialect dialect) {
		if (columnNames == null) {
			return null;
		}
		String[] result = new String[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			result[i] = dialect.column2SQL(columnNames[i]);
		}
		return result;
	}

	/**
	 * 产生一个删除外键的sql
	 * @param currTable 有外键的表对象
	 * @param dialect 方言接口
	 * @return 删除外键sql
	 */
	public String createDropForeignKeySql(Table currTable, Dialect dialect) {
		// Uses the key name both as the constraint and as the index to drop, for example alter
		// table T drop foreign key fk1, drop index fk1; the name is not passed through the
		// dialect.
		return new StringBuffer("alter table ").append(currTable.toStatementSQLString(dialect)).append(" drop foreign key ").append(this.getForeignKeyName()).append(", drop index ").append(this.getForeignKeyName()).toString();
	}

	/**
	 * 再次产生添加此外键的sql语句
	 * @param currTable 此外键所在的表
	 * @param dialect 方言接口
	 * @return 再次添加的外键sql
	 */
	public String createCascadeForeignKeySql(Table currTable, Dialect dialect) {
		// Builds the statement exactly as createAddForeignKeySql does, with the same dialect calls
		// and flags.
		StringBuffer sql = new StringBuffer("alter table ").append(currTable.toStatementSQLString(dialect)).append(dialect.buildForeignKeyString(this.getForeignKeyName(), this.getSqlColumnNames(this.getColumnNames(), dialect),
				this.getRelatedTableName(), this.getSqlColumnNames(this.getRelatedColumnNames(), dialect), referencesPrimaryKey));
		boolean supportsCascadeDelete = dialect.supportsCascadeDelete();
		return dialect.cascadeDeletePosition(delCascade, supportsCascadeDelete, sql);
	}
}
