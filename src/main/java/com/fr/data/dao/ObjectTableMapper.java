/*
 * Describes how a class maps onto a database table: the table, the field-to-column mappers, groups
 * of unique columns, an optional data init job and flags for checking the table. Constructors
 * chain down to the five-argument one taking a Class and a Table, or to the one taking a prefix.
 * Forms given a String, a TableName or only the class prefix the table name with PREFIX_NAME,
 * while forms given a Table use it unchanged. Lookups scan the mapper array in order and return
 * the first match or null, and getUniqueKeys turns the unique column names into UniqueKey objects
 * through those lookups.
 */
package com.fr.data.dao;

import com.fr.data.core.db.TableName;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;
import com.fr.stable.fun.mark.Mutable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class and Table Mapper
 * 
 */
@API(level = 1)
public class ObjectTableMapper extends AbstractProvider implements Cloneable, Serializable,Level,Mutable {

	public static final String MARK_STRING = "ObjectTableMapper";

	/** 
	* 表的前缀
	*/
	public static final String PREFIX_NAME = "FR_T_";
	public static final int CURRENT_LEVEL = 1;

	protected Table table;

	protected FieldColumnMapper[] fieldMappers;

	protected Class clazz;

	protected String[][] uniqueColumns;

	protected DataInitJob job = null;

	protected boolean checkTable = true;

	protected int checkTableExistLevel = 1;

	@Override
	public int currentAPILevel() {
		return CURRENT_LEVEL;
	}

	@Override
	public String mark4Provider() {
		// Identifies the provider by table name, or by "Empty" when no table is set.
		return table == null ? "Empty" : table.getName();
	}

	/** 
	* 表的前缀
	*/
	private String prefixName = PREFIX_NAME;

	public ObjectTableMapper() {

	}

	public ObjectTableMapper(Table table, FieldColumnMapper[] fcs, String[][] uniqueColumns) {
		// Resolves to the Class-and-Table constructor with a null class and no init job.
		this(null, table, fcs, uniqueColumns, null);
	}

	public ObjectTableMapper(Class clazz, FieldColumnMapper[] fcs) {
		this(clazz, fcs, (String[][]) null);
	}

	/**
	 * 定义Class对象与数据库表的映射关系
	 * @param clazz Class对象
	 * @param fcs 列映射的数组
	 * @param uniqueColumns 唯一性列约束
	 *
	 */
	public ObjectTableMapper(Class clazz, FieldColumnMapper[] fcs, String[][] uniqueColumns) {
		this(clazz, fcs, uniqueColumns, null);
	}

	public ObjectTableMapper(Class clazz, TableName tableName, FieldColumnMapper[] fcs, String[][] uniqueColumns) {
		this(clazz, tableName.getName(), fcs, uniqueColumns, null);
	}

	/**
	 * 定义Class对象与数据库表的映射关系
	 */
	private ObjectTableMapper(Class clazz, String tableName, FieldColumnMapper[] fcs, String[][] uniqueColumns, DataInitJob job) {
		// Prefixes the given name, so "USER" becomes table "FR_T_USER".
		this(clazz, new Table(PREFIX_NAME + tableName), fcs, uniqueColumns, job);
	}

	public ObjectTableMapper(Class clazz, FieldColumnMapper[] fcs, String[][] uniqueColumns, DataInitJob job) {
		// The table name is PREFIX_NAME followed by what DAOUtils.getClassNameWithOutPath returns
		// for the class.
		this(clazz, new Table(PREFIX_NAME + DAOUtils.getClassNameWithOutPath(clazz)), fcs, uniqueColumns, job);
	}

	public ObjectTableMapper(Table table, Class clazz, FieldColumnMapper[] fcs, String[][] uniqueColumns, DataInitJob job) {
		this(clazz, table, fcs, uniqueColumns, job);
	}

	public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fcs){
		this(clazz, table, fcs, (String[][]) null, null);
	}
	public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fcs, String[][] uniqueColumns) {
		this(clazz,table,fcs,uniqueColumns,null);
	}

	/**
	 * The only constructor that stores a custom prefix; the Table is used as given, the job is
	 * always null and checkTableExistLevel keeps its default of 1.
	 */
	public ObjectTableMapper(String prefixName, Class clazz, Table table, FieldColumnMapper[] fcs, String[][] unique) {
		this.prefixName = prefixName;
		this.setObjectClass(clazz);
		this.setTable(table);
		this.setFieldColumnMappers(fcs);
		this.uniqueColumns = unique;
		this.job = null;
	}

	/**
	 * 一个DAOObject类表现为数据库中的一张表
	 * @param clazz :类对象
	 * @param table :表对象
	 * @param fcmappers :FieldColumnMappers
	 * @param job :初始化数据的任务
	 */
	public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fcmappers, String[][] unique,
							 DataInitJob job) {
		// Goes through the public setters, so a subclass overriding them sees these values during
		// construction.
		this.setObjectClass(clazz);
		this.setTable(table);
		this.setFieldColumnMappers(fcmappers);
		this.uniqueColumns = unique;
		this.job = job;
	}

	public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fcs, int checkTableExistLevel){
		this( clazz, table, fcs, (String[][]) null, null);
		// The level is set after chaining, overriding the default of 1.
		this.checkTableExistLevel = checkTableExistLevel;
	}

	public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fcs, String[][] unique,
							 int checkTableExistLevel) {
		this(clazz,table,fcs,unique,null);
		this.checkTableExistLevel = checkTableExistLevel;
	}

	public ObjectTableMapper(Class clazz, TableName tableName, FieldColumnMapper[] fcs, int checkTableExistLevel){
		// Unlike the other TableName forms, this one uses the name without PREFIX_NAME: TableName
		// "USER" gives table "USER", not "FR_T_USER".
		this( clazz,  new Table(tableName.getName()), fcs, (String[][]) null, null);
		this.checkTableExistLevel = checkTableExistLevel;
	}
	public ObjectTableMapper(Class clazz, FieldColumnMapper[] fcs, String[][] unique,
							 int checkTableExistLevel) {
		this(clazz,fcs,unique,null);
		this.checkTableExistLevel = checkTableExistLevel;
	}
	public ObjectTableMapper(Class clazz, TableName tableName, FieldColumnMapper[] fcs, String[][] unique,
							 int checkTableExistLevel) {
		this(clazz,tableName.getName(),fcs,unique,null);
		this.checkTableExistLevel = checkTableExistLevel;
	}

	/**
	 * 一个DAOObject类表现为数据库中的一张表
	 * @param clazz :类对象
	 * @param fcmappers :FieldColumnMappers
	 * @param job :初始化数据的任务
	 * @param tableNames :表名
	 */
	public ObjectTableMapper(Class clazz, TableName tableNames, FieldColumnMapper[] fcmappers, String[][] unique,
							 DataInitJob job) {
		this(clazz, tableNames.getName(), fcmappers, unique,job);
	}

	public String getPrefixName(){
		return this.prefixName;
	}

	public void setPrefixName(String prefixName){
		this.prefixName = prefixName;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	public void setFieldColumnMappers(FieldColumnMapper[] mappers) {
		this.fieldMappers = mappers;
	}

	public FieldColumnMapper[] getFieldColumnMappers() {
		return fieldMappers;
	}

	public void setObjectClass(Class clazz) {
		this.clazz = clazz;
	}

	public Class getObjectClass() {
		return clazz;
	}

	/**
	 * Needs fieldMappers to be set; a null array throws NullPointerException here and in the scans
	 * below.
	 */
	public int getFieldColumnMapperCount() {
		return fieldMappers.length;
	}

	public DataInitJob getDataInitJob() {
		return job;
	}

	public void setCheckTableExistLevel(int checkTableExistLevel) {
		this.checkTableExistLevel = checkTableExistLevel;
	}

	/**
	 * Returns the first mapper that reports isPrimaryKey, or null when none does.
	 */
	public FieldColumnMapper getPrimaryKey() {
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i].isPrimaryKey()) {
				return fieldMappers[i];
			}
		}
		return null;
	}

	/**
	 * Returns null, not an empty array, when no groups are set, and skips null groups. Each name
	 * must match a mapper's column name, since an unmatched name yields null and the
	 * createTableColumn call then throws. Groups {{"a","b"},{"c"}} give two keys, with two columns
	 * and one column.
	 */
	public UniqueKey[] getUniqueKeys() {
		if (uniqueColumns == null) {
			return null;
		}
		List list = new ArrayList();
		for (int i = 0; i < uniqueColumns.length; i++) {
			String[] columns = uniqueColumns[i];
			if (columns != null) {
				UniqueKey key = new UniqueKey();
				for (int j = 0; j < columns.length; j++) {
					key.addColumn((findFCMapperByColumnName(columns[j]).createTableColumn()));
				}
				list.add(key);
			}
		}
		return (UniqueKey[]) list.toArray(new UniqueKey[list.size()]);
	}

	/**
	 * Compares with ComparatorUtils.equals and stops at the first mapper with that column name.
	 */
	public FieldColumnMapper findFCMapperByColumnName(String columnName) {
		if (columnName == null) {
			return null;
		}
		for (int i = 0; i < fieldMappers.length; i++) {
			if (ComparatorUtils.equals(columnName, fieldMappers[i].getColumnName())) {
				return fieldMappers[i];
			}
		}
		return null;
	}

	public FieldColumnMapper findFCMapperByFieldName(String fieldName) {
		if (fieldName == null) {
			return null;
		}
		for (int i = 0; i < fieldMappers.length; i++) {
			if (ComparatorUtils.equals(fieldName, fieldMappers[i].getFieldName())) {
				return fieldMappers[i];
			}
		}
		return null;
	}

	/**
	 * Null when no mapper has that field name.
	 */
	public String findColumnNameByFieldName(String fieldName) {
		FieldColumnMapper mapper = findFCMapperByFieldName(fieldName);
		return mapper == null ? null : mapper.getColumnName();
	}

	/**
	 * Returns the same flag as isCheckTable.
	 */
	public boolean shouleCheckTable() {
		return checkTable;
	}

	public boolean isCheckTable() {
		return checkTable;
	}

	/**
	 * Returns a clone with checkTable false and leaves this mapper as it is; if cloning fails, the
	 * error is logged and the caller gets null.
	 */
	public ObjectTableMapper applyNoCheckTableObjectCase() {
		try {
			ObjectTableMapper mapper = (ObjectTableMapper) this.clone();
			mapper.checkTable = false;
			return mapper;
		} catch (CloneNotSupportedException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
