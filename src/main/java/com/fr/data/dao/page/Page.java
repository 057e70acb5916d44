/*
 * Bundles one page of a query result: the paging settings used, this page's rows and the total row
 * count, all set once in the constructor and only read afterwards.
 */
package com.fr.data.dao.page;

import java.util.List;

/**
 * 一页查询结果
 */
public class Page<T> {

    private PageConfiguration configuration;
    private List<T> data;
    /**
     * Counts all matching rows, not just data.size(); e.g. 95 rows in pages of 10 give a last page
     * of 5 rows with totalCount 95.
     */
    private int totalCount;

    /**
     * @param configuration 分页配置
     * @param data          本页的数据
     * @param totalCount    全部数据的行数
     */
    public Page(PageConfiguration configuration, List<T> data, int totalCount) {
        this.configuration = configuration;
        this.data = data;
        this.totalCount = totalCount;
    }

    public PageConfiguration getConfiguration() {
        return configuration;
    }

    public List<T> getData() {
        return data;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
