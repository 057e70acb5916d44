/*
 * Describes a page window as a zero-based start row plus a row count, from which an exclusive end
 * row and a validity check are derived.
 */
package com.fr.data.dao.page;

/**
 * 分页查询的配置: 起始行(从0计)与每页行数
 */
public class PageConfiguration {

    private int start;
    private int pageSize;

    public PageConfiguration(int start, int pageSize) {
        this.start = start;
        this.pageSize = pageSize;
    }

    public int getStart() {
        return start;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return 结束行(不含)
     */
    public int getEnd() {
        // Example: start 20 and pageSize 10 give end 30, covering rows 20 to 29.
        return start + pageSize;
    }

    /**
     * @return 起始行不为负且每页行数为正
     */
    public boolean isValid() {
        return start >= 0 && pageSize > 0;
    }
}
