package com.fr.stable.query.join;

import com.fr.stable.query.restriction.Restriction;

/**
 * <p>
 * Join操作类
 * </p>
 *
 */
public class Join<T> {
    /**
     * There are no defaults. Type, source, condition and tag are all null until set.
     */
    private JoinType type;
    private T dataSource;
    /**
     * The join condition. It is built from the same Restriction types as filters.
     */
    private Restriction onRestriction;
    /**
     * Alias of the joined table, separate from the data source object itself.
     */
    private String tableTag;    // 表的别名

    /**
     * 获取Join类型
     * @return Join类型
     */
    public JoinType getType() {
        return type;
    }

    /**
     * 设置Join类型
     * @param type Join类型
     */
    public void setType(JoinType type) {
        this.type = type;
    }

    /**
     * 获取Join数据源
     * @return Join数据源
     */
    public T getDataSource() {
        return dataSource;
    }

    /**
     * 设置Join数据源
     * @param dataSource Join数据源
     */
    public void setDataSource(T dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 获取Join条件
     * @return Join条件
     */
    public Restriction getOnRestriction() {
        return onRestriction;
    }

    /**
     * 设置Join条件
     * @param onRestriction Join条件
     */
    public void setOnRestriction(Restriction onRestriction) {
        this.onRestriction = onRestriction;
    }

    /**
     * 获取Join的表的tag名
     * @return 表的tag名
     */
    public String getTableTag() {
        return tableTag;
    }

    /**
     * 设置Join表的tag名
     * @param tableTag 表的tag名
     */
    public void setTableTag(String tableTag) {
        this.tableTag = tableTag;
    }
}
