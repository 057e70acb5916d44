/*
 * Gives data models default row checks, a lazily created database metric and column lookup by
 * name. Lookup goes through a cache map built once from getColumnCount and getColumnName, so
 * subclasses only supply those two. release empties that cache, and the iterator methods fall back
 * to the shared empty data model.
 */
package com.fr.data;

import com.fr.data.impl.measure.DefaultDBMetric;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.measure.metric.DBMetric;
import com.fr.stable.collections.map.ObjectIntMap;

import java.util.Iterator;

/**
 * 对部分公用方法做了一些默认实现
 *
 */
public abstract class AbstractDataModel implements DataModel {
    private static final long serialVersionUID = 3917342025289415785L;
    /**
     * Returned by getColumnIndex when no column matches, including for a null name.
     */
    public static final int NOT_CONTAINS = Integer.MIN_VALUE;
    /** 当前用到得数据库度量信息. */
    private DBMetric metric;

    public boolean hasRow(int rowIndex) throws TableDataException {
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    /**
     * 报表执行中当前用到的metric信息.
     * @return 当前的用到的数据库度量信息.
     */
    public DBMetric getMetric() {
        if (metric == null) {
            metric = new DefaultDBMetric();
        }
        return metric;
    }
    
    private transient volatile ObjectIntMap<String> columnCacheMap;
    
    public int getColumnIndex(String columnName) throws TableDataException{
        if(columnName == null){
            return NOT_CONTAINS;
        }
        int idx;
        // Tries the name as given, then its lowercase form; e.g. for a column named "Order Id" at
        // index 2, "ORDER ID" misses first and then matches "order id", giving 2.
        if((idx = initColumnCacheMap().get(columnName, NOT_CONTAINS)) == NOT_CONTAINS){
            return initColumnCacheMap().get(columnName.toLowerCase(), NOT_CONTAINS);
        }
        
        return idx;
    }
    
    /** 为提高性能,初始化缓存map
     */
    private ObjectIntMap<String> initColumnCacheMap() throws TableDataException{
        // Double-checked locking on this object with a volatile field, so concurrent first lookups
        // build the map once.
        if(columnCacheMap == null){
            synchronized (this) {
                if(columnCacheMap == null){
                    columnCacheMap = new ObjectIntMap<String>();
                    for(int i = 0, capacity = getColumnCount(); i < capacity; i++){
                        //1,获取到的列名都是uuproc返回的
                        //2,而ReportDealer里， 调用的方法是getColumnIndex(parameterName)，parameterName前几步已处理过，即前后去空格且toLowerCase()
                        String name = getColumnName(i);
                        if(name != null){
                            // Each column is stored under four keys: the name, the name without
                            // spaces, its lowercase form, and the lowercase form without spaces.
                            columnCacheMap.put(name, i);
                            // 去掉空格的列名也能找到该列
                            columnCacheMap.put(name.replaceAll(" ", ""), i);
                            
                            String nameLowCase = name.toLowerCase();
                            columnCacheMap.put(nameLowCase, i);
                            columnCacheMap.put(nameLowCase.replaceAll(" ", ""), i);
                        }
                    }
                }
            }
            
        }
        
        return columnCacheMap;
    }
    
    /**
     * 释放.
     */
    public void release() throws Exception {

        // The emptied map stays non-null, so later lookups find no columns instead of rebuilding
        // the cache.
        if (this.columnCacheMap != null) {
            this.columnCacheMap.clear();
        }
    }
    /**
     * 返回数据集迭代器
     * 建议所有的内部数据集实现该方法，这个方法可以从一定程度上减少大数据带的内存开销
     */
    public Iterator getDataIterator() {
    	return DataModel.EMPTY_DATAMODEL.getDataIterator();
    }
    
    /**
     * 根据数据迭代器中某个数据值获取某列的值
     */
    public Object getIteratorDataByColumn(Object rowData, int columnIndex) {
    	return DataModel.EMPTY_DATAMODEL.getIteratorDataByColumn(rowData, columnIndex);
    }
}
