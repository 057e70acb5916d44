/*
 * Paged query data model that keeps a window of pageSize rows starting at startRow and runs a new
 * page query when a requested row falls outside it. A page size of -1 disables paging, and hasRow
 * then always answers false. Subclasses supply the page SQL and run it in doQuery, and
 * resultSetRowCount must be set for hasRow to report any row.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.stable.script.CalculatorKey;

/**
 * 查询结果数据模型
 * 
 */
public abstract class AbstractQueryDataModel extends AbstractDataModel {

    private static final int INIT_PAGE_SIZE = -1;
    
    public static final CalculatorKey DATA_PAGE_SIZE_KEY = CalculatorKey.createKey("dataPageSize");
  
    private int startRow = 0;   //开始行，数据起始时为 0 
    private int pageSize;
    /**
     * -1 until set; while -1, hasRow returns false for every row.
     */
    private int resultSetRowCount = -1;
    private boolean bePaged = false;

    public AbstractQueryDataModel(int pageSize) {
    	this.setPageSize(pageSize);
    }
	
	/**
	 * 得到开始行
     *
	 * @return 查询开始行
	 */
	public int getStartRow(){
		return this.startRow;
	}
	
	/**
	 * 设置开始行
     *
	 * @param startRow 查询开始行
	 */
	public void setStartRow(int startRow){
		this.startRow = startRow;
	}

    /**
     * 得到每页行数
     *
     * @return 每页行数
     */
    public int getPageSize(){
        return this.pageSize;
    }

    /**
     * 设置每页行数
     *
     * @param pageSize 行数
     */
    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }

    /**
     * 得到结果集中的行数
     *
     * @return 行数
     */
    public int getResultSetRowCount(){
        return this.resultSetRowCount;
    }

    /**
     * 设置结果集行数
     *
     * @param resultSetRowCount 行数
     */
    public void setResultSetRowCount(int resultSetRowCount){
        this.resultSetRowCount = resultSetRowCount;
    }

    public boolean needPaging() {
		return this.getPageSize() != INIT_PAGE_SIZE;
	}
	  
    /**
     * 判断是否有第rowIndex行。
     *
     * @param rowIndex 行号
     * @return 有则返回true
     */
    @Override
    public boolean hasRow(int rowIndex) {
        if (rowIndex < 0 || this.pageSize == INIT_PAGE_SIZE) return false;//小于0或者忽略分页的情况不能超过行数查询
        // Position of the requested row relative to the current page start.
        int rowIndex2Get = this.offsetRowIndex2Get(rowIndex);

        // With startRow 100 and pageSize 50, row 130 gives 30 and stays in the page; row 150 gives
        // 50 and requeries; row 100 gives 0 and also requeries, since the test includes zero.
        if (this.hasRow4QueryCondition(rowIndex2Get)) {
            String sql = this.hasRow4QueryConditionAction(rowIndex);
            this.doQuery(sql);
        }

        // Compares the absolute index with the total count: with 120 rows, row 119 is present and
        // row 120 is not.
        return rowIndex <= this.resultSetRowCount - 1;
    }

	protected abstract int getTotalRowCount();
	
	protected abstract void doQuery(String sql);
	
    protected abstract String createPageQuery(int startRow);

    public int offsetRowIndex2Get(int rowIndex) {
        return rowIndex - this.startRow;
    }

    /**
     * hasRow4QueryCondition成立时调用, 返回分页查询语句
     */
    public String hasRow4QueryConditionAction(int rowIndex) {
        //调整startRow
        this.setStartRow(rowIndex);
        // The new page starts at the requested row, and later requests are judged against this
        // window.
        bePaged = true;
        return this.createPageQuery(rowIndex);
    }

    public boolean hasRow4QueryCondition(int rowIndex2Get) {
        return !this.bePaged || rowIndex2Get >= this.pageSize || rowIndex2Get <= 0;
    }
}
