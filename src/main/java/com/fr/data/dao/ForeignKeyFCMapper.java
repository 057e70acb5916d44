package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 外键的字段到列的映射
 */
public abstract class ForeignKeyFCMapper extends AbstractFieldColumnMapper {
    /** 级联类型：外键信息中带上删除级联 */
    public static final int CASCADE_TYPE_PRIMARY = 0;

    /** 级联类型：外键信息中不带删除级联 */
    public static final int CASCADE_TYPE_FOREIGN = 1;
    
    /** 级联类型, 只有CASCADE_TYPE_PRIMARY时delCascade才会生效 */
    private int cascadeType = CASCADE_TYPE_PRIMARY;
    
    /** 当前需要关联到的类 */
    private Class relatedClass;
    
    /** 是否删除级联 */
    private boolean delCascade;

    /**
     * When true, the field holds the related object and the column holds that object's primary key
     * value. field2Value and value2Field convert between the two.
     */
    private boolean toObj = false;
    
    // 关联到的列名
    private String relatedColumnName;

    /**
     * This is passed unchanged into ForeignKeyInfo. The constructors that do not take it set it to
     * true.
     */
    private boolean referencesPrimaryKey = true;

    /**
     *  构造函数
     * 
     * @param fieldName 字段名
     * @param type 类型
     * @param columnName 列名
     * @param columnSize 字段大小
     * @param isNotNull 是否非空
     * @param relatedClass  关联类
     * @param delCascade 是否级联
     */
    public ForeignKeyFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize, boolean isNotNull, Class relatedClass, boolean delCascade, boolean toObj) {
    	// This delegates with CASCADE_TYPE_PRIMARY, so delCascade takes effect. The chain also
    	// sets relatedColumnName to null and referencesPrimaryKey to true.
    	this(fieldName, type, columnName, columnSize, isNotNull, relatedClass, delCascade, CASCADE_TYPE_PRIMARY, toObj);
    }

    /**
     *  构造函数
     * 
     * @param fieldName 字段名
     * @param type 类型
     * @param columnName 列名
     * @param columnSize 字段大小
     * @param isNotNull 是否非空
     * @param relatedClass  关联类
     * @param relatedColumnName    关联列名
     * @param delCascade 是否级联
     */
    public ForeignKeyFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize,
                              boolean isNotNull, Class relatedClass, String relatedColumnName, boolean delCascade,
                              boolean toObj, boolean referencesPrimaryKey) {
        this(fieldName, type, columnName, columnSize, isNotNull, relatedClass, relatedColumnName, delCascade, CASCADE_TYPE_PRIMARY, toObj, referencesPrimaryKey);
    }

    /**
     *  构造函数
     * 
     * @param fieldName 字段名
     * @param type 类型
     * @param columnName 列名
     * @param columnSize 字段大小
     * @param isNotNull 是否非空
     * @param relatedClass  关联类
     * @param delCascade 是否级联
     * @param cascadeType 级联类型
     */
    public ForeignKeyFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize, boolean isNotNull, Class relatedClass, boolean delCascade, int cascadeType, boolean toObj) {
        // No related column name is given here, so relatedColumnName is null. The next constructor
        // sets referencesPrimaryKey to true.
        this(fieldName, type, columnName, columnSize, isNotNull, relatedClass, null, delCascade, cascadeType, toObj);
    }

    /**
     *  构造函数
     * 
     * @param fieldName 字段名
     * @param type 类型
     * @param columnName 列名
     * @param columnSize 字段大小
     * @param isNotNull 是否非空
     * @param relatedClass  关联类
     * @param relatedColumnName     关联列名
     * @param delCascade 是否级联
     * @param cascadeType 级联类型
     */
    public ForeignKeyFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize, boolean isNotNull, Class relatedClass, String relatedColumnName, boolean delCascade, int cascadeType, boolean toObj) {
        this(fieldName, type, columnName, columnSize, isNotNull, relatedClass, relatedColumnName, delCascade, cascadeType, toObj, true);
    }

    /**
     *  构造函数
     * 
     * @param fieldName 字段名
     * @param type 类型
     * @param columnName 列名
     * @param columnSize 字段大小
     * @param isNotNull 是否非空
     * @param relatedClass  关联类
     * @param relatedColumnName     关联列名
     * @param delCascade 是否级联
     * @param cascadeType 级联类型
     */
    public ForeignKeyFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize, boolean isNotNull, Class relatedClass, String relatedColumnName, boolean delCascade, int cascadeType, boolean toObj, boolean referencesPrimaryKey) {
        super(fieldName, type, columnName, columnSize, isNotNull);
        this.relatedClass = relatedClass;
        this.relatedColumnName = relatedColumnName;
        this.delCascade = delCascade;
        this.cascadeType = cascadeType;
        this.toObj = toObj;
        this.referencesPrimaryKey = referencesPrimaryKey;
    }

	/**
	 * 得到外键信息
	 * @return    得到外键信息
	 */
    @Override
    public ForeignKeyInfo getForeignKeyInfo(){
    	// delCascade reaches the info only when cascadeType equals CASCADE_TYPE_PRIMARY. Any other
    	// int gives false. For example, delCascade true with cascadeType 1 gives delCascade false.
    	return new ForeignKeyInfo(getColumnName(), this.relatedClass, this.relatedColumnName, this.referencesPrimaryKey, cascadeType == CASCADE_TYPE_PRIMARY ? delCascade : false);
    }

	/**
	 * 不是主键
	 * @return 主键 true
	 */
    @Override
    public boolean isPrimaryKey() {
        return false;
    }

	/**
	 * 是外键
	 * @return  外键 true
	 */
    @Override
    public boolean isForeignKey() {
        return true;
    }

	/**
	 * 得到关联的类
	 * @return 关联类
	 */
    @Override
    public Class[] getIndirectRelatedClass() {
        // Returning null makes initTableObject skip this mapper, so no join table is generated for
        // it.
        return null;
    }

	/**
	 * 是否删除级联
	 * @return    删除级联 true
	 */
    public boolean isDelCascade() {
        return delCascade;
    }

	/**
	 * 得到级联类型
	 * @return    级联类型
	 */
    public int getCascadeType() {
        return cascadeType;
    }

	/**
	 * 获取关联类
	 * @return    关联的类
	 */
    public Class getRelatedClass() {
        return this.relatedClass;
    }

	/**
	 * 将字段值转为存入数据库的值，toObj时取关联对象的主键值，对象为空时为-1
	 * @param p      对象
	 * @param dos   数据库交互
	 * @return     返回相应的值
	 * @throws java.lang.Exception
	 */
	@Override
	public Object field2Value(Object p, DataAccessObjectSession dos)
			throws Exception {
		if(this.toObj) {
			if(p == null) {
				// A null related object is stored as -1, not SQL NULL.
				return new Long(-1);
			}
			return dos.getPrimaryKeyValue(p);
		}
		return p;
	}

	/**
	 * 将数据库中的值转为字段值，toObj时按主键值加载关联对象
	 * 
	 * @param v   数据库中的值
	 * @param dos   数据库交互
	 * @return 返回字段
	 * @throws java.lang.Exception
	 */
	@Override
	public Object value2Field(Object v, DataAccessObjectSession dos)
			throws Exception {
		if(this.toObj) {
			// v must be a Number: null throws NullPointerException and any other type throws
			// ClassCastException. A -1 written for a null object is passed to load as key -1, not
			// turned back into null.
			return dos.load(this.relatedClass, ((Number)v).longValue());
		}
		return v;
	}

	/**
	 * ForeignKeyFC不是关联集合
	 * @return    false
	 */
	@Override
	public boolean isRelationSet() {
		return false;
	}
}
