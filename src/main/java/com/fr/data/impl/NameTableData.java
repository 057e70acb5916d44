/*
 * Stands in for a table data set known only by name and resolves the real one when asked.
 * Resolution looks first in the TableDataSource stored on the calculator under
 * TableDataSource.KEY, then falls back to a global lookup by name, and keeps the result in
 * _tableData for later calls and parameter updates. Building a data model tries a shared live
 * model for the name, then the resolved table data, then a live execution by name, returning the
 * first non-null result. Equality, cloning and XML involve the name only.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.data.TableDataSource;
import com.fr.data.api.DataModelAssist;
import com.fr.data.api.TableDataAssist;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * NameTableData: a TableData contains a name and a TableData.
 * 此类用来保存表单名字和数据连接的，也就是通过平台定义的表单，此表单不是具体实现的表单.
 */
public class NameTableData extends AbstractTableData implements XMLable {

    private Conf<String> name = Holders.simple("");

    /**
     * Holds the resolved table data once found; it is not written to XML and plays no part in
     * equality.
     */
    private transient TableData _tableData;

    /**
     * 新建NameTableData.
     */
    public NameTableData() {
    }

    /**
     * 新建name的NameTableData.
     * @param name 名称
     */
    public NameTableData(String name) {
        this.name.set(name);
    }

    /**
     * 获得名称.
     * @return 名称
     */
    public String getName() {
        return name.get();
    }

    /**
     * 返回NameTableData所保存的具体实现TableData.
     *
     * @return 返回NameTableData所保存的具体实现TableData
     */
    public TableData getTableData() {
        return _tableData;
    }

    /**
     * 设置参数.
     * @param parameters 参数列表
     */
    public void setParameters(ParameterProvider[] parameters) {
        super.setParameters(parameters);
        // 参数可能会变化
        if (_tableData != null) {
            // Parameters reach the resolved table data only if it has already been resolved; one
            // resolved later does not receive them here.
            _tableData.setParameters(parameters);
        }
    }

    /**
     * 由Calculator生成dataModel, same mean as calculator.
     * @return 数据模型
     */
    public DataModel createDataModel(Calculator calculator) {
        //No Cache, get Data Model from Table Data.
        DataModel result = null;
        if(calculator != null) {
	        // The shared live model needs a calculator, so with a null calculator this step is
	        // skipped.
	        result = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, name.get());
        }
        if (result == null) {
	        // createTableData stores what it finds, so later calls reuse it.
	        TableData tableData = createTableData(calculator);
	        if (tableData != null) {
	            result = tableData.createDataModel(calculator, name.get());
	        }
        }
        if (result == null) {
	        // Last fallback; the result may still be null.
	        result = DataModelAssist.executeLiveDataModel(calculator, name.get());
        }
        return result;
    }
    
    /**
     * 创建数据模型
     * @param calculator 计算器
     * @param connectionName 连接名称
     * @return 返回数据模型
     */
    public DataModel createDataModel(Calculator calculator, String connectionName) {
    	// The connection name is ignored; both overloads behave like createDataModel(calculator).
    	return createDataModel(calculator);
    }
    
    /**
     * 创建数据模型
     * @param calculator 计算器
     * @param connectionName 连接名称
     * @return 返回数据模型
     */
    public DataModel createDataModel(Calculator calculator, int connectionName) {
    	return createDataModel(calculator);
    }
    
    
    /**
     * 创建table data.
     * @param calculator 计算器
     * @return 数据
     */
    public TableData createTableData(Calculator calculator) {
    	// 优先冲source中去获取
    	if (_tableData == null) {
    		// Each lookup runs only while _tableData is null, so a failed lookup is retried on the
    		// next call.
    		createTableDataFromSource(calculator);
    	}
    	// 其次再去全局取一次
    	if (_tableData == null) {
    		createTableFromGlobal(calculator);
    	}

    	return _tableData;
    }
    
    private void createTableDataFromSource(Calculator cal) {
    	// With no calculator, or no source stored on it, _tableData stays null and the global
    	// lookup runs next.
    	if (cal == null) {
    		return;
    	}

    	TableDataSource tableDataSource = (TableDataSource) cal
    			.getAttribute(TableDataSource.KEY);
    	if (tableDataSource == null) {
    		return;
    	}
    	_tableData = tableDataSource.getTableData(name.get());
    }
    
    private void createTableFromGlobal(Calculator cal) {
    	// The calculator is passed as it is, possibly null.
    	_tableData = TableDataAssist.getTableData(cal, name.get());
    }


    /**
     * 参数.
     * @param calculator 计算器
     * @return 保存数据模型的参数
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        TableData tabledata = createTableData(calculator);
        // A name that cannot be resolved yields an empty array rather than null.
        if (tabledata == null) {
            return new ParameterProvider[0];
        }
        return tabledata.getParameters(calculator);
    }

    public Object clone() throws CloneNotSupportedException {
        NameTableData nd = (NameTableData) super.clone();
        nd.name = (Conf)name.clone();
        return nd;
    }

    public boolean equals(Object obj) {
        // The name holders are compared, never the resolved table data.
        return obj instanceof NameTableData && ComparatorUtils.equals(name, ((NameTableData) obj).name);
    }

    /**
     * 从XML读取名字.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Name".equals(tagName)) {
                String text = reader.getElementValue();
                // A missing element value leaves the current name unchanged.
                if (text != null) {
                    this.name.set(text);
                }
            }
        }
    }

    /**
     * 将名字写入XML.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The name is always written, even when empty.
        writer.startTAG("Name").textNode(this.getName()).end();
    }
    
    public String toString(){
        
        // The holder object itself is concatenated, so the text depends on the holder's string
        // form rather than on getName().
        return "TableData["+name+"]";
    }
}
