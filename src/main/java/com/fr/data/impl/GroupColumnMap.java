/*
 * Maps each group key of one grouping level to its GroupList, backed by a LinkedHashMap so
 * iteration follows first insertion, and putting an existing key again replaces its list while
 * keeping its position.
 */
package com.fr.data.impl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个分组级别中, 分组键到该组 GroupList 的映射, 按加入顺序遍历
 */
public class GroupColumnMap {

    private Map<Object, GroupList> map = new LinkedHashMap<Object, GroupList>();

    public GroupColumnMap() {
    }

    public GroupList get(Object groupKey) {
        return map.get(groupKey);
    }

    public void put(Object groupKey, GroupList list) {
        map.put(groupKey, list);
    }

    /**
     * @return Map.Entry 的迭代器, 值为 GroupList
     */
    public Iterator<Map.Entry<Object, GroupList>> getIterator() {
        return map.entrySet().iterator();
    }

    public int size() {
        return map.size();
    }
}
