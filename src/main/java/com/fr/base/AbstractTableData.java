package com.fr.base;

import com.fr.config.utils.UniqueKey;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DataCacheKey;
import com.fr.data.impl.ParameterCacheKey;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;

/**
 * AbstractTableData 是TableData的抽象实现。
 */
public abstract class AbstractTableData extends UniqueKey implements TableData {

    public AbstractTableData() {
        super();
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * 返回某表的所有列名
     * 
     *
     * @param ds 数据集
     *
     * @return 列名数组
     */
    public String[] getColumnNames(TableDataSource ds) {
        // Default is an empty array, not null, so callers can iterate without a check.
        return new String[0];
    }

    /**
     * 注册没有权限的数据集或字段
     * 
     * @param resultList 收集的结果
     * 
     * @param datasetName 没权限的数据集
     * 
     * @param columnName 没权限的字段
     * 
     */  
	public void registerNoPrivilege(ArrayList<String> resultList,String datasetName, String columnName) {
	}
    
    /**
     * 返回数据模型，不支持time out，只能调用createDataModel(Calculator cal)方法。
     */
    public DataModel createDataModelWithTimeout(Calculator cal, int timeOut) {
        // The timeout is ignored: the call blocks for as long as createDataModel takes.
        return createDataModel(cal);
    }
    
    /**
     * 设置参数
     *
     * @param params 参数
     */
    public void setParameters(ParameterProvider[] params) {
    }
    /**
     * 过滤数据类型
     * @param type 数据类型
     */
    public void filterDataType(Class type) {
    	
    }
    /**
     * 获得数据缓存key
     *
     * @param calculator
     *            计算器
     * @return 返回从数据集获得到的缓存key
     */
    public DataCacheKey getDataCacheKey(Calculator calculator){
        // The cache key depends only on this data set's parameters after the calculator has
        // processed them, so lookups for equal processed values can share cached data.
        return new ParameterCacheKey(Calculator.processParameters(calculator, getParameters(calculator)));
    }
}
