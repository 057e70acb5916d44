/*
 * Holds a two-dimensional object array and stores it in XML by Java-serializing the whole array
 * and writing it Base64-encoded as the data attribute of a rowData element; readXML reverses both
 * steps. Every cell must be serializable for writeXML to succeed.
 */
package com.fr.data.impl;

import com.fr.base.Base64;
import com.fr.data.dao.UniqueKey;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 存储二维数组对象.
 *
 */
public class ArrayRowData extends UniqueKey implements XMLable {
    private Object[][] rowData;

    @Override
    public void readXML(XMLableReader reader) {
        // Only attribute events are handled; a missing data attribute defaults to the empty string
        // before decoding.
        if (reader.isAttr()) {
            String base64Value = reader.getAttrAsString("data", "");
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(base64Value));
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                //noinspection unchecked
                rowData = (Object[][]) ois.readObject();
                ois.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                // Decoding and class-resolution errors are logged and rethrown unchecked, so a
                // failed load stops the XML read.
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Null data writes no element at all, so reading the XML back leaves rowData null.
        if (rowData == null) {
            return;
        }
        writer.startTAG("rowData");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(rowData);

            //noinspection deprecation
            writer.attr("data", Base64.encode(baos.toByteArray()));
            oos.close();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

        writer.end();
    }

    /**
     * @return 返回Object二维数组
     */
    public Object[][] getRowData() {
        return rowData;
    }

    /**
     * @param rowData 设置Object二维数组
     */
    public void setRowData(Object[][] rowData) {
        this.rowData = rowData;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to the parent clone; rowData is not copied here, so a clone refers to the same
        // array.
        return super.clone();
    }
}
