/*
 * Static entry point for reading and writing data objects (connections, table data, stored
 * procedures, dictionaries, data functions, conditions, comparators and data sources) as XML.
 * Nearly every method forwards unchanged to the method of the same name in TableDataXmlUtils, so
 * behaviour and error handling come from there. readXMLCondition does its own work: it reads the
 * class attribute to choose a Condition implementation, then has the reader fill that instance.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.general.data.Condition;
import com.fr.general.data.DataSource;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;

/**
 * 数据相关对象的xml读写工具, 大部分委托给TableDataXmlUtils.
 */
public class DataCoreXmlUtils {

    /**
     * Not instantiable; every member is static.
     */
    private DataCoreXmlUtils() {

    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection con) {
        TableDataXmlUtils.writeXMLConnection(writer, con);
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection con, String name) {
        TableDataXmlUtils.writeXMLConnection(writer, con, name);
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData td) {
        TableDataXmlUtils.writeXMLTableData(writer, td);
    }

    public static void writeXMLTableDataArray(XMLPrintWriter writer, TableData[] tds) {
        TableDataXmlUtils.writeXMLTableDataArray(writer, tds);
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData td, String name) {
        TableDataXmlUtils.writeXMLTableData(writer, td, name);
    }

    public static void writeXMLStoreProcedure(XMLPrintWriter writer, StoreProcedure sp, String name) {
        TableDataXmlUtils.writeXMLStoreProcedure(writer, sp, name);
    }

    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
        TableDataXmlUtils.writeXMLDictionary(writer, dictionary);
    }

    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary, String tagName) {
        TableDataXmlUtils.writeXMLDictionary(writer, dictionary, tagName);
    }

    public static DataFunction readXMLDataFunction(XMLableReader reader) {
        return TableDataXmlUtils.readXMLDataFunction(reader);
    }

    public static DataFunction readXMLDataFunction(String func) {
        return TableDataXmlUtils.readXMLDataFunction(func);
    }

    /**
     * Forwards to TableDataXmlUtils.readXMLConnectionMap, a separate reader from readXMLConnection
     * below.
     */
    public static Connection readXMLConnectionMap(XMLableReader reader) {
        return TableDataXmlUtils.readXMLConnectionMap(reader);
    }

    public static Connection readXMLConnection(XMLableReader reader) {
        return TableDataXmlUtils.readXMLConnection(reader);
    }

    public static StoreProcedure readXMLStoreProcedure(XMLableReader reader) {
        return TableDataXmlUtils.readXMLStoreProcedure(reader);
    }

    public static TableData readXMLTableData(XMLableReader reader) {
        return TableDataXmlUtils.readXMLTableData(reader);
    }

    public static Dictionary readXMLDictionary(XMLableReader reader) {
        return TableDataXmlUtils.readXMLDictionary(reader);
    }

    public static Condition readCondition(XMLableReader reader) {
        return TableDataXmlUtils.readCondition(reader);
    }

    public static Comparator readXMLComparator(XMLableReader reader) {
        return TableDataXmlUtils.readXMLComparator(reader);
    }

    public static void writeXMLComparator(XMLPrintWriter writer, Comparator comparator) {
        TableDataXmlUtils.writeXMLComparator(writer, comparator);
    }

    /**
     * 读取Condition对象
     * @param reader 对象对应的xml
     * @return 读出的Condition, 没有class属性时返回null
     */
    public static Condition readXMLCondition(XMLableReader reader) {
        String className;
        Condition condition = null;

        // Without a class attribute nothing is created or read, and null is returned.
        if ((className = reader.getAttrAsString("class", null)) != null) {
            // The class name is matched by suffix, so these four condition types are chosen by
            // simple class name whatever package the attribute names.
            if (className.endsWith(".CommonCondition")) {
                condition = new CommonCondition();
            } else if (className.endsWith(".FormulaCondition")) {
                condition = new FormulaCondition();
            } else if (className.endsWith(".ListCondition")) {
                condition = new ListCondition();
            } else if (className.endsWith(".ObjectCondition")) {
                condition = new ObjectCondition();
            } else {
                try {
                    // Any other class is loaded from the attribute and created through its
                    // no-argument constructor.
                    condition = (Condition) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    // When that fails, the error is logged and an empty ListCondition is read
                    // instead, so the caller still gets a Condition.
                    condition = new ListCondition();
                }
            }
            // The reader then fills the chosen instance's state from the current XML element.
            reader.readXMLObject(condition);
        }
        return condition;
    }

    /**
     * Writing is left entirely to TableDataXmlUtils, unlike reading.
     */
    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        TableDataXmlUtils.writeXMLCondition(writer, condition);
    }

    public static DataSource readXMLDataSource(XMLableReader reader) {
        return TableDataXmlUtils.readXMLDataSource(reader);
    }

    public static void writeXMLDataSource(XMLPrintWriter writer, DataSource dataSource) {
        TableDataXmlUtils.writeXMLDataSource(writer, dataSource);
    }

}
