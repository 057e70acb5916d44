/*
 * Identifies a column by a table data name and a column index, and stores that pair as the
 * attributes of a TableColumnAttr element.
 */
package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class TableColumn implements XMLable{
    private String tableDataName;
    private int columnIndex;

    public TableColumn(){
    }

    public TableColumn(String tableDataName, int columnIndex) {
        this.columnIndex = columnIndex;
        this.tableDataName = tableDataName;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only a TableColumnAttr child node is read; a missing attribute leaves the current field
        // value unchanged rather than resetting it.
        if (reader.isChildNode() && reader.getTagName().equals("TableColumnAttr")) {
            String tableDataName;
            if ((tableDataName = reader.getAttrAsString("table", null)) != null) {
                setTableDataName(tableDataName);
            }
            String columnIndexStr;
            if ((columnIndexStr = reader.getAttrAsString("columnIndex", null)) != null) {
                // Integer.parseInt throws NumberFormatException for non-numeric text, which is not
                // caught here.
                setColumnIndex(Integer.parseInt(columnIndexStr));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Writes the pair back under the same two attribute names readXML looks for.
        writer.startTAG("TableColumnAttr")
                .attr("table", tableDataName)
                .attr("columnIndex",  columnIndex).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
