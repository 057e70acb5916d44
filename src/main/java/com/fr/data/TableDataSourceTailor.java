/*
 * Copies only the named data sets of a TableDataSource into a fresh holder, dropping names whose
 * data set is null. A null source gives an empty TableDataOnlySource, while a source with no names
 * gives an EmptyTableDataSource that writes an empty TableDataMap element.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.Iterator;

/**
 * 提供一种清洗 TableDataSource 的方法
 */
public class TableDataSourceTailor {
    public static TableDataSource extractTableData(TableDataSource oldTds) {
        TableDataSource newTds = new TableDataOnlySource();

        if (oldTds == null) {
            return newTds;
        }

        boolean isEmpty = true;
        Iterator oldTdIterator = oldTds.getTableDataNameIterator();
        while (oldTdIterator.hasNext()) {
            isEmpty = false;
            String key = (String)oldTdIterator.next();
            TableData table = oldTds.getTableData(key);
            if (table != null) {
                newTds.putTableData(key, table);
            }
        }

        // isEmpty records whether any name was seen, not whether any was copied: names that all
        // map to null still return the ordinary holder.
        return isEmpty ? new EmptyTableDataSource() : newTds;
    }

    private static class TableDataOnlySource extends AbstractTableDataSource {}

    private static class EmptyTableDataSource extends AbstractTableDataSource {
        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("TableDataMap");
            writer.end();
        }
    }
}
