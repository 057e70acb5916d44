/*
 * Maps names to table data with two parallel lists, where the name at an index belongs to the
 * table data at the same index. Each add, replace, rename and remove keeps the lists aligned, and
 * lookup passes a name-to-index finder to TableDataAssist.findTableDataRecursion. readXML rebuilds
 * the map from a TableDataMap element, giving dependent table data a reference back to this
 * source. writeXML writes the entries in list order.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.data.api.TableDataAssist;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.impl.TableDataSourceDependent;
import com.fr.general.ComparatorUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 汇总数据抽象实现.
 * 
 */
public abstract class AbstractTableDataSource implements TableDataSource {

    public static final String XML_TAG = "TableDataMap";

    /**
     * Same length and order as tableDataNameList.
     */
    protected List<TableData> tableDataList;

    // 名字与tableDataList按下标一一对应
    private List<String> tableDataNameList;

    public AbstractTableDataSource() {
        this.tableDataNameList = new ArrayList<String>();
        this.tableDataList = new ArrayList<TableData>();
    }

    /**
     * 迭代所有数据集.
     * @return 迭代器
     */
    public Iterator<String> getTableDataNameIterator() {
        return this.tableDataNameList.iterator();
    }

    /**
     * 获取汇总数据集对应数据集名字.
     * @param name 数据集名字
     * @return table data 对应的数据集
     */
    public TableData getTableData(String name) {
        return TableDataAssist.findTableDataRecursion(name, new TableDataAssist.Finder() {
            @Override
            public TableData findTableData(String name) {
                // Names are matched with equals and the first occurrence wins; an unknown name
                // gives null to the recursive lookup.
                int idx = AbstractTableDataSource.this.tableDataNameList.indexOf(name);
                return idx != -1 ? tableDataList.get(idx) : null;
            }
        });
    }

    /**
     * 添加汇总数据集
     * @param name 数据集名字
     * @param tableData 数据集
     */
    public void putTableData(String name, TableData tableData) {
        // A null name is ignored; this also drops table data read from XML without a name
        // attribute.
        if (name == null) {
            return;
        }
        int idx = this.tableDataNameList.indexOf(name);
        // Null table data removes the entry. An existing name is replaced in place, so its
        // position is kept, and a new name is appended at the end; e.g. with [a, b], putting b
        // again keeps [a, b], while putting c gives [a, b, c].
        if (tableData == null) {
            if (idx != -1) {
                this.tableDataNameList.remove(idx);
                this.tableDataList.remove(idx);
            }
        } else {
            if (idx != -1) {
                this.tableDataList.set(idx, tableData);
            } else {
                this.tableDataNameList.add(name);
                this.tableDataList.add(tableData);
            }
        }
    }

    /**
     * 重命名汇总数据.
     * @param oldName 旧名字
     * @param newName 新名字
     */
    public boolean renameTableData(String oldName, String newName) {
        // Fails when either name is null, the names are equal, newName is already used, or oldName
        // is absent. The data and its position are kept.
        if (newName == null || oldName == null) return false;
        if (AssistUtils.equals(oldName, newName)) {
            return false;
        }
        if (this.tableDataNameList.contains(newName)) {
            return false;
        }
        int idx = this.tableDataNameList.indexOf(oldName);
        if (idx != -1) {
            this.tableDataNameList.set(idx, newName);
            return true;
        }
        return false;
    }

    /**
     * 删除汇总数据.
     * @param name 数据名字
     */
    public void removeTableData(String name) {
        if (name == null) {
            return;
        }
        int idx = this.tableDataNameList.indexOf(name);
        if (idx != -1) {
            // Removes from both lists at the same index to keep them aligned.
            this.tableDataNameList.remove(idx);
            this.tableDataList.remove(idx);
        }
    }

    /**
     * 清除所有的汇总数据.
     */
    public void clearAllTableData() {
    	if(tableDataList==null){
    		tableDataList = new ArrayList<TableData>();
    	}
    	if(tableDataNameList==null){
    		tableDataNameList=new ArrayList<String>();
    	}
        this.tableDataNameList.clear();
        this.tableDataList.clear();
    }
    /**
     *  读取xml.
     */
    public void readXML(XMLableReader reader) {
    	if(tableDataList==null){
    		tableDataList = new ArrayList<TableData>();
    	}
    	if(tableDataNameList==null){
    		tableDataNameList=new ArrayList<String>();
    	}
    	
		if (reader.getTagName().equals("TableDataMap")) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					// Reaching the attributes of TableDataMap clears the current entries, so
					// reading replaces the map rather than merging into it.
					if (reader.isAttr()) {
						clearAllTableData();
					}
					if(reader.isChildNode()){
						final String name=reader.getAttrAsString("name", null);
						// Entries come either wrapped as NameTableData with an inner TableData
						// element, or as a table data element directly; both use the entry's name
						// attribute.
						if ("NameTableData".equals(reader.getTagName())) {
							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.getTagName().equals("TableData")) {
										loadAndDealWithTableData(reader, name);
									}
								}
							});
						} else {
							loadAndDealWithTableData(reader, name);
						}
					}
				}
			});
		}
	}
    
    private void loadAndDealWithTableData(XMLableReader rr,String tableDataName){
    	TableData tbTmpData = TableDataXmlUtils.readXMLTableData(rr);
		// Dependent table data gets a back-reference to this source before it is stored.
		if(tbTmpData instanceof TableDataSourceDependent){
			((TableDataSourceDependent)tbTmpData).setTableDataSource(this);
		}
		this.putTableData(tableDataName, tbTmpData);
    }
    
    /**
     *  写入xml,tabledatamap标签.
     */
    public void writeXML(XMLPrintWriter writer) {
    	Iterator it = getTableDataNameIterator();
    	// With no entries, no TableDataMap element is written at all.
    	if ( it.hasNext() ) {
	    	writer.startTAG("TableDataMap");
	    	while (it.hasNext()) {
	    		String name=(String)it.next();
	    		// Each entry is fetched again by name through getTableData, so it goes through the
	    		// recursive lookup.
	    		TableDataXmlUtils.writeXMLTableData(writer, getTableData(name), name);
	    	}
	    	writer.end();
    	}
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractTableDataSource tableDataSource = (AbstractTableDataSource)super.clone();
        // The copy gets new lists and a clone of every table data, so adding or removing entries
        // on one source leaves the other unchanged.
        tableDataSource.tableDataNameList = new ArrayList<String>(this.tableDataNameList);
        List<TableData> list = new ArrayList<TableData>();
        for(TableData tableData : this.tableDataList){
            list.add((TableData)tableData.clone());
        }
        tableDataSource.tableDataList = list;
        return tableDataSource;
    }

    /**
     * 拷贝一些具体数据到TableDataSource中.
     * @param tableDataSource 目标对象.
     */
    protected void copyDataSourceAttr(AbstractTableDataSource tableDataSource) {
        // Shares the list objects instead of copying them, so later adds and removes on either
        // source show in both.
        tableDataSource.tableDataList = this.tableDataList;
        tableDataSource.tableDataNameList = this.tableDataNameList;
    }

    public boolean equals(Object obj) {
        // Compares names and table data in list order, so the same entries in a different order
        // are not equal.
        return obj instanceof AbstractTableDataSource
            && ComparatorUtils.equals(this.tableDataNameList, ((AbstractTableDataSource) obj).tableDataNameList)
            && ComparatorUtils.equals(this.tableDataList, ((AbstractTableDataSource) obj).tableDataList);
    }
}
