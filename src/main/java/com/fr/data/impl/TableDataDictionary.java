/*
 * A dictionary whose keys and values come from two columns of a table data set, while the column
 * indexes and an optional condition are handled by the superclass. asTableData returns the stored
 * data set whatever calculator is passed, and replacing the data set calls the inherited reset.
 * XML reading and writing, clone and equals carry the data set along with the inherited state.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据集数据字典: 以数据集的两列作为键和值
 */
public class TableDataDictionary extends FormulaDisplayDictionary {

    private TableData tableData;

    public TableDataDictionary() {
        // Defaults to no data set, keys from column 0 and values from column 1.
        this(null, 0, 1);
    }

    /**
     * @param tableData 数据集
     * @param ki        键所在列, 从0计
     * @param vi        值所在列, 从0计
     */
    public TableDataDictionary(TableData tableData, int ki, int vi) {
        setTableData(tableData);
        setKeyColumnIndex(ki);
        setValueColumnIndex(vi);
    }

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
        this.reset();
    }

    @Override
    protected TableData asTableData(Calculator cal) {
        return tableData;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The TableDataMapAttr tag is also accepted here, but writeXML only ever writes
            // TableDataDictAttr.
            if ("TableDataDictAttr".equals(tagName) || "TableDataMapAttr".equals(tagName)) {
                this.setKeyColumnIndex(reader.getAttrAsInt("ki", 0));
                // A missing vi attribute reads as 0 here, unlike the no-argument constructor,
                // which uses 1.
                this.setValueColumnIndex(reader.getAttrAsInt("vi", 0));
            } else if ("TableData".equals(tagName)) {
                this.setTableData(TableDataXmlUtils.readXMLTableData(reader));
            } else if ("Condition".equals(tagName)) {
                this.setCondition(TableDataXmlUtils.readCondition(reader));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("TableDataDictAttr")
                .attr("ki", this.getKeyColumnIndex())
                .attr("vi", this.getValueColumnIndex())
                .end();
        if (this.tableData != null) {
            TableDataXmlUtils.writeXMLTableData(writer, tableData);
        }
        // condition is an inherited field; it is written here and read back from a Condition tag
        // in readXML.
        if (this.condition != null) {
            TableDataXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TableDataDictionary cloned = (TableDataDictionary) super.clone();
        if (this.tableData != null) {
            // The data set and the condition are cloned so that the copy gets its own objects
            // instead of the references copied from this dictionary.
            cloned.tableData = (TableData) this.tableData.clone();
        }
        if (this.condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TableDataDictionary)) {
            return false;
        }
        // Two dictionaries are equal only if the inherited state and the data sets both match.
        return super.equals(obj) && ComparatorUtils.equals(this.tableData, ((TableDataDictionary) obj).tableData);
    }

    @Override
    public String toString() {
        return "TableDataDictionary[" + this.tableData + "]";
    }
}
