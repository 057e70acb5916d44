/*
 * Stands in for a table data whose class could not be loaded while reading XML. build has the
 * reader fill a ClassNotFoundHolder, and readXML and writeXML only hand off to that holder, so the
 * saved content is written back as it was read. Every data method answers with no parameters and
 * an empty model. Cloning, equality and hashing all go through the holder, so two markers are
 * equal exactly when their holders are.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ClassNotFoundHolder;
import com.fr.xml.ErrorMarker;

/**
 * XML中的数据集类找不到时, 由Holder保留原始内容, 写回时不丢失. 它本身不提供数据.
 */
@ErrorMarker
public class TableDataErrorMarker extends AbstractTableData {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the XML content read for the missing class; clone swaps in holder.clone() so the copy
     * does not hold this instance's holder.
     */
    private ClassNotFoundHolder<AbstractTableData> holder = new ClassNotFoundHolder<AbstractTableData>();

    /**
     * Private, so instances come only from build or clone.
     */
    private TableDataErrorMarker() {
    }

    /**
     * 从XML读出原始内容, 返回 holder 给出的数据集
     *
     * @param reader XML读取器
     * @return 数据集
     */
    public static TableData build(XMLableReader reader) {
        TableDataErrorMarker marker = new TableDataErrorMarker();
        // readXMLObject calls back into readXML, which fills the holder before getTarget runs.
        reader.readXMLObject(marker);
        // The holder is given the marker and picks the object to return; the cast means that
        // object must be a TableData.
        return (TableData) marker.holder.getTarget(marker);
    }

    @Override
    public ParameterProvider[] getParameters(Calculator cal) {
        return new ParameterProvider[0];
    }

    @Override
    public DataModel createDataModel(Calculator cal) {
        return DataModel.EMPTY_DATAMODEL;
    }

    @Override
    public DataModel createDataModel(Calculator cal, String preparedSQL) {
        // Both overloads ignore their extra argument and give the same empty model as the
        // one-argument version.
        return createDataModel(cal);
    }

    @Override
    public DataModel createDataModel(Calculator cal, int rsn) {
        return createDataModel(cal);
    }

    @Override
    public void readXML(XMLableReader reader) {
        holder.readXML(reader);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        holder.writeXML(writer);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TableDataErrorMarker marker = (TableDataErrorMarker) super.clone();
        marker.holder = this.holder.clone();
        return marker;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TableDataErrorMarker && AssistUtils.equals(this.holder, ((TableDataErrorMarker) obj).holder);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(holder);
    }
}
