package com.fr.stable.query.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页查询结果及满足条件的总行数
 *
 * @param <T> 结果类型
 */
public class DataList<T> {

    private List<T> list = new ArrayList<T>();
    private long totalCount;

    public DataList() {
    }

    /**
     * 设置结果, 返回自身
     *
     * @param list 结果
     * @return 自身
     */
    public DataList<T> list(List<T> list) {
        // Null becomes an empty list, so getList never returns null. A non-null list is stored as
        // given, not copied, so later changes to it show through.
        this.list = list == null ? new ArrayList<T>() : list;
        return this;
    }

    /**
     * 设置总行数, 返回自身
     *
     * @param totalCount 总行数
     * @return 自身
     */
    public DataList<T> totalCount(long totalCount) {
        // Not tied to the list size: this is the total of matching rows, usually more than one
        // page.
        this.totalCount = totalCount;
        return this;
    }

    public List<T> getList() {
        return list;
    }

    public long getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "DataList{totalCount=" + totalCount + ", list=" + list + "}";
    }
}
