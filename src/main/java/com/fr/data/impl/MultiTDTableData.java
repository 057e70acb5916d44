/*
 * Base for table data assembled from several other table data sets referred to by name. The names
 * live in an ordered configuration collection that addTableData keeps free of blank and repeated
 * entries, and XML reading feeds through the same check. createTableDataList resolves each name
 * through createTableData, in list order, and getParameters gathers the parameters of every entry
 * that resolved. XML writing emits one TDName node per non-blank name, and equality and cloning
 * depend only on the name list.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MultiTDTableData extends AbstractTableDataSourceDependent {
	/** 数据集名列表 */
	protected ColConf<Collection<String>> tableDataNameList = Holders.collection(new ArrayList(), String.class);

	/**
	 * Blank names and names already present are rejected with false; otherwise the name is
	 * appended and true is returned.
	 */
	public boolean addTableData(String tableDataName) {
		if (StringUtils.isBlank(tableDataName)) {
			return false;
		}

		// 面向对象的味道没了，封装完全被打破，很丑陋啊
		if (tableDataNameList.get().contains(tableDataName)) {
			return false;
		}

		tableDataNameList.add(tableDataName);
		return true;
	}

    @Override
    public String[] getColumnNames(TableDataSource tds) {
        // The source is stored before delegating so the superclass's column lookup works against
        // tds.
        this.setTableDataSource(tds);
        return super.getColumnNames(tds);
    }

	/**
	 * 获得第i个数据集名
	 *
	 */
	public String getTableDataName(int index) {
		// An out-of-range index gives null rather than throwing; the List cast relies on the held
		// collection being a list, as the ArrayList used here is.
		if (index < 0 || index >= tableDataNameList.get().size()) {
			return null;
		}
		return (String) ((List) tableDataNameList.get()).get(index);
	}

	/**
	 * 返回数据集的总数。
	 */
	public int getTableDataCount() {
		return tableDataNameList.get().size();
	}

	/**
	 * 移除指定名字的数据集
	 * @return 是否移除
	 */
	public boolean removeTableData(String columnName) {
		// true is returned whether or not the name was present; only a null name or an empty list
		// gives false.
		if (columnName == null || tableDataNameList.get().size() <= 0) {
			return false;
		}

		tableDataNameList.remove(columnName);

		return true;
	}

	/**
	 * 移除TableData列.
	 */
	public void removeAllTableData() {
		// The collection is replaced rather than cleared.
		this.tableDataNameList.set(new ArrayList<String>());
	}

	/**
	 * 获得所有的live data参数
	 *
	 */
	public ParameterProvider[] getParameters(Calculator calculator) {
		List liveDataList = createTableDataList(calculator);
		List paramList = new ArrayList();
		for (int i = 0; i < liveDataList.size(); i++) {
			TableData ld = (TableData) liveDataList.get(i);
			// Entries that did not resolve are skipped and add no parameters.
			if (ld != null) {
				ParameterProvider[] params = ld.getParameters(calculator);
				for (int j = 0; j < params.length; j++) {
					paramList.add(params[j]);
				}
			}
		}
		// The collected parameters are returned as a Parameter array.
		return (Parameter[]) paramList.toArray(new Parameter[paramList.size()]);
	}

    /**
     * 按名字创建TableData列表
     * @param calculator
     * @return
     */
	protected List createTableDataList(Calculator calculator) {
		List tableDataList = new ArrayList();
		if (this.tableDataNameList != null) {
			for (int i= 0; i<tableDataNameList.get().size(); i++) {
				// One entry per name, in list order, so the table data at index i matches
				// getTableDataName(i).
				tableDataList.add(createTableData((String) ((List) tableDataNameList.get()).get(i), calculator));
			}
		}

		return tableDataList;
	}

    /**
     * 读XML
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Only TDName children are read, and each goes through addTableData, so blank or
            // repeated names in the XML are dropped.
            if ("TDName".equals(tagName)) {
                readNode(reader);
            }
        }
    }

    /**
     * 读节点 简单的实现就是一维数组, 通式会是什么样子呢?
     */
    protected void readNode(XMLableReader reader) {
        String text = null;

        if ((text = reader.getElementValue()) != null) {
            this.addTableData(text);
        }
    }

    /**
     * 根据名字看到的是write xml.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (tableDataNameList.get().size() > 0) {
            List list = (List) tableDataNameList.get();
            for (int i = 0; i < list.size(); i++) {
                String tableDataName = (String) list.get(i);

                // Blank names are skipped but i still counts them, so writeNode receives positions
                // in the full list.
                if (StringUtils.isBlank(tableDataName)) {
                    continue;
                }

                writeNode(writer, tableDataName, i);
            }
        }
    }

    /**
     * 输出节点 同样仅仅支持一维的
     */
    protected void writeNode(XMLPrintWriter writer, String tableDataName, int index) {
        writer.startTAG("TDName").textNode(tableDataName).end();
    }

	private static class SimpleTableDataSource extends AbstractTableDataSource {

	}

	public boolean equals(Object o) {
		// Two instances are equal when their name lists are equal, whatever else differs.
		return o instanceof MultiTDTableData && ComparatorUtils.equals(tableDataNameList, ((MultiTDTableData) o).tableDataNameList);
	}

	public Object clone() throws CloneNotSupportedException {
		MultiTDTableData cloned = (MultiTDTableData) super.clone();
		// The holder is cloned in place of the reference super.clone left in the copy.
		cloned.tableDataNameList = (ColConf) tableDataNameList.clone();
		return cloned;
	}

	public DataModel createDataModel(Calculator calculator, String name) {
		// The name and index are ignored; both overloads build the same model.
		return this.createDataModel(calculator);
	}
	
	public DataModel createDataModel(Calculator calculator, int index) {
		return this.createDataModel(calculator);
	}
}
