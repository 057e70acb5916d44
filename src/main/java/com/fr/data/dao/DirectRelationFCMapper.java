/*
 * Relation mapping linked straight to a column of its owning class, so it reports itself as
 * directly related with no indirect classes.
 */
package com.fr.data.dao;

/**
 * 该关系域直接与自身所属类的属性连接
 */
public abstract class DirectRelationFCMapper extends RelationFCMapper {
    private String relatedColumnName; //关联的列的名称

    /**
     * Field name and related class go to RelationFCMapper.
     */
    public DirectRelationFCMapper(String fieldName, Class relatedClass, String relatedColumnName) {
        super(fieldName, relatedClass);
        this.relatedColumnName = relatedColumnName;
    }

    /**
     * 返回关联column名称
     *
     * @return 关联column名称
     */
    public String getRelatedColumnName() {
        return relatedColumnName;
    }

    /**
     * 获取relation类的间接关联类
     *
     * @return 始终null
     */
    @Override
    public Class[] getIndirectRelatedClass() {
        return null;
    }

    /**
     * 是否属性的直接关联类
     */
    @Override
    public boolean isDirectRelated() {
        return true;
    }
}
