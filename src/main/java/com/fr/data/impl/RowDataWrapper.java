/*
 * Holds an embedded table's rows and column classes and stores them as one RowData XML element.
 * The column class names go in a comma-separated ColumnTypes attribute, and the rows go as UTF-8
 * bytes built by RowDataHelper. Reading rebuilds the class list from that attribute before parsing
 * rows, because each cell is converted by its column type.
 */
package com.fr.data.impl;

import com.fr.data.dao.UniqueKey;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RowDataWrapper extends UniqueKey implements XMLable {

    private static final long serialVersionUID = 6511282555450977201L;

    // 行数据，每一行是一个List
    private List rowData = new ArrayList();
    //列数据类型
    private List<Class> columnClassList = new ArrayList<Class>();

    public RowDataWrapper() {
        super();
    }

    /**
     * 设置列类型
     */
    public void setColumnClassList(List<Class> columnClassList) {
        // Keeps the caller's list itself, so later changes on either side are shared.
        this.columnClassList = columnClassList;
    }

    /**
     * Copies into the current list instead; a List argument selects the other overload, as it is
     * the more specific match.
     */
    public void setColumnClassList(Collection<Class> list) {
        this.columnClassList.clear();
        this.columnClassList.addAll(list);
    }

    /**
     * 设置行数据
     */
    public void setRowData(List rowData) {
        this.rowData = rowData;
    }

    public List getRowData() {
        return rowData;
    }

    /**
     * 读取xml
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String allType = reader.getAttrAsString("ColumnTypes", StringUtils.EMPTY);
            // Types come from the attribute only when none are set yet, so a class list set before
            // reading takes precedence.
            if (!StringUtils.isEmpty(allType) && columnClassList.size() == 0) {
                String[] digArrayType = StableUtils.splitString(allType, ",");
                for (int i = 0; i < digArrayType.length; i++) {
                    try {
                        columnClassList.add(EmbeddedTableData.classForName(digArrayType[i]));
                    } catch (Exception e) {
                        // An unresolvable name becomes String, so the column count still lines up
                        // with the cells; those cells then read back as text.
                        columnClassList.add(String.class);
                    }
                }
            }
            if ("RowData".equals(reader.getTagName())) {
                // Must follow the type loading, since readRawData returns without parsing when the
                // type list is empty.
                RowDataHelper.readRowData(reader, rowData, columnClassList);
            }
        }
    }

    /**
     * 写xml
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RowData");

        writer.attr("ColumnTypes", StableUtils.join(StableUtils.map(columnClassList, EmbeddedTableData.CLASS2NAME), ","));

        StringBuilder sb = new StringBuilder();
        RowDataHelper.writeRowData(sb, rowData, columnClassList);
        try {
            // Always UTF-8, which readRowData decodes as UTF-8 only when the reader reports a
            // version after the encoding change.
            GeneralXMLTools.writeByteArray(writer, sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        writer.end();
    }

    /**
     * Object.clone()
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
