/*
 * Collects sort keys in insertion order in two parallel lists, one of names and one of directions,
 * which addSortInfo keeps the same length. createOrderBy replays them onto a Select, translating
 * field names to column names through the mapper.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询的排序信息, 按添加顺序排序
 */
public class SortInfo {

    private List<String> names = new ArrayList<String>();
    private List<Boolean> ascs = new ArrayList<Boolean>();

    public SortInfo() {
    }

    /**
     * 添加一个排序
     *
     * @param name 成员变量名或列名
     * @param asc  是否升序
     */
    public void addSortInfo(String name, boolean asc) {
        // Null names are dropped before either list grows, keeping the two lists aligned.
        if (name == null) {
            return;
        }
        names.add(name);
        ascs.add(asc);
    }

    /**
     * 把排序加到查询语句上, 名字能对应到成员变量时使用其列名
     *
     * @param select 查询语句
     * @param mapper 对象与表的映射
     */
    public void createOrderBy(Select select, ObjectTableMapper mapper) {
        for (int i = 0, len = names.size(); i < len; i++) {
            String name = names.get(i);
            // With no mapper, or no field of that name, the name itself is used as the column
            // name.
            String columnName = mapper == null ? null : mapper.findColumnNameByFieldName(name);
            select.addOrderBy(columnName == null ? name : columnName, ascs.get(i));
        }
    }
}
