/*
 * Pairs a data set name with a column and stores the pair as a SimpleDSColumn XML element whose
 * dsName attribute holds the name, while TableDataColumn's static helpers write and read the
 * column. Equality and hash use both fields and tolerate nulls, and clone copies the column.
 */
package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataColumn;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SimpleDSColumn implements XMLable {

	private String dsName;
	private TableDataColumn column;

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public TableDataColumn getColumn() {
		return column;
	}

	public void setColumn(TableDataColumn column) {
		this.column = column;
	}
	
	@Override
	public String toString() {
		// E.g. dsName "ds1" with a column printing as "A" gives "ds1.A"; null fields print as
		// "null".
		return dsName+'.'+column;
	}

    @Override
    public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("SimpleDSColumn").attr("dsName", this.dsName);
		TableDataColumn.writeXML(writer, column);
		writer.end();
	}

    @Override
    public void readXML(XMLableReader reader) {
		// dsName is set only when the reader is positioned on attributes; the column is read
		// either way.
		if (reader.isAttr()) {
			this.setDsName(reader.getAttrAsString("dsName", null));
		}
		column = TableDataColumn.readXML(reader);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The column is cloned so edits to the copy leave the original alone; the name needs no
		// copy as strings are immutable.
		SimpleDSColumn sdc = (SimpleDSColumn) super.clone();
		sdc.dsName = dsName;
		if (column != null) {
			sdc.column = (TableDataColumn) column.clone();
		}
		return sdc;
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = hash * 31 + (dsName != null ? dsName.hashCode() : 0);
		hash = hash * 31 + (column != null ? column.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleDSColumn)) {
			return false;
		}
		SimpleDSColumn sdc = (SimpleDSColumn) obj;
		return ComparatorUtils.equals(sdc.dsName, dsName) &&
				ComparatorUtils.equals(sdc.column, column);
	}
}
