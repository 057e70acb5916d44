package com.fr.data.dao;

/**
 * 关联外键，主要记录关联外键时的详细信息，属于中间类
 */
public class ForeignKeyInfo {
	// 默认外键名前缀
	public static final String DEFAULT_FK_PREFIX = "FK_";

	/**
	 * The constructors without a name leave this null; only setForeignKeyName fills it in
	 * afterwards.
	 */
	private String foreignKeyName;

    private String ColumnName;

    private Class relatedClass;

    private String relatedColumnName;

    private boolean delCascade;

    /**
     * Every constructor assigns this, so the false default never survives construction.
     */
    private boolean referencesPrimaryKey = false;

	/**
	 * 构造函数不需要外键名，参考到主键
	 * @param columnName    列名
	 * @param relatedClass  关联的类
     * @param relatedColumnName 关联的列名
     * @param delCascade 是否删除级联
	 */
    public ForeignKeyInfo(String columnName, Class relatedClass, String relatedColumnName, boolean delCascade) {
        // This form always marks the key as referencing a primary key and leaves foreignKeyName
        // null.
        this(null, columnName, relatedClass, relatedColumnName, true, delCascade);
    }

    /**
     *  不需要外键名
     * @param columnName 列名
     * @param relatedClass 关联的类
     * @param relatedColumnName 关联的列名
     * @param referencesPrimaryKey 是否参考到主键
     * @param delCascade 是否级联
     */
    public ForeignKeyInfo(String columnName, Class relatedClass, String relatedColumnName, boolean referencesPrimaryKey, boolean delCascade) {
        // Same as the four-argument form, except the caller decides whether the key references a
        // primary key.
        this(null, columnName, relatedClass, relatedColumnName, referencesPrimaryKey, delCascade);
    }

    /**
     *  构造函数
     * @param foreignKeyName 外键名字
     * @param columnName 列名字
     * @param relatedClass 关联类
     * @param relatedColumnName 关联列名
     * @param referencesPrimaryKey 是否参考到主键
     * @param delCascade  是否删除级联
     */
    public ForeignKeyInfo(String foreignKeyName, String columnName, Class relatedClass, String relatedColumnName, boolean referencesPrimaryKey, boolean delCascade) {
        this.foreignKeyName = foreignKeyName;
        this.ColumnName = columnName;
        this.relatedClass = relatedClass;
        this.relatedColumnName = relatedColumnName;
        this.referencesPrimaryKey = referencesPrimaryKey;
        this.delCascade = delCascade;
    }

	/**
	 * 获取外键名
	 * @return    外键名
	 */
    public String getForeignKeyName() {
        return foreignKeyName;
    }

	/**
	 * 设置外键名
	 * @param foreignKeyName    外键名
	 */
    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
    }

	/**
	 * 获取列名字
	 * @return    列名
	 */
    public String getColumnName() {
        return ColumnName;
    }

	/**
	 * 设置列名字
	 * @param columnName    列名
	 */
    public void setColumnName(String columnName) {
        ColumnName = columnName;
    }

	/**
	 * 获取关联的类
	 * @return    相关关联的类
	 */
    public Class getRelatedClass() {
        return relatedClass;
    }

	/**
	 * 设置关联的类
	 * @param relatedClass  相关关联的类
	 */
    public void setRelatedClass(Class relatedClass) {
        this.relatedClass = relatedClass;
    }

	/**
	 * 获取关联的列名
	 * @return 相关关联的列名
	 */
    public String getRelatedColumnName() {
        return relatedColumnName;
    }

	/**
	 * 设置关联的列名
	 * @param relatedColumnName 关联的列名字
	 */
    public void setRelatedColumnName(String relatedColumnName) {
        this.relatedColumnName = relatedColumnName;
    }

	/**
	 * 关联删除级联
	 * @return    是否删除级联
	 */
    public boolean isDelCascade() {
        return delCascade;
    }

	/**
	 * 设置是否删除级联
	 * @param delCascade    是否关联删除
	 */
    public void setDelCascade(boolean delCascade) {
        this.delCascade = delCascade;
    }

	/**
	 * 判断是不是参考到主键
	 * @return    是不是参考到主键
	 */
    public boolean isReferencesPrimaryKey() {
        return referencesPrimaryKey;
    }

	/**
	 * 设置是不是参考到主键
	 * @param referencesPrimaryKey  是不是参考到主键
	 */
    public void setReferencesPrimaryKey(boolean referencesPrimaryKey) {
        this.referencesPrimaryKey = referencesPrimaryKey;
    }
}
