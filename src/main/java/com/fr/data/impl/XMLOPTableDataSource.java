/*
 * Wraps another TableDataSource read-only: name iteration and lookup are forwarded to it. Every
 * mutating call, and readXML, throws UnsupportedOperationException. clone gives the copy its own
 * clone of the wrapped source.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.TableDataSource;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * 只读地包装另一个TableDataSource, 修改操作均不支持.
 */
public class XMLOPTableDataSource extends AbstractTableDataSource {
	
	/**
	 * Forwarded to without a null check, so it must be set for the lookup methods to work.
	 */
	private TableDataSource source;
	
	public XMLOPTableDataSource(TableDataSource source){
		this.source = source;
	}

	@Override
	public Iterator<String> getTableDataNameIterator(){
		return source.getTableDataNameIterator();
	}

	@Override
	public TableData getTableData(String name) {
		return source.getTableData(name);
	}

	@Override
	public void putTableData(String name, TableData td) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean renameTableData(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}

  @Override
	public void removeTableData(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearAllTableData() {
		throw new UnsupportedOperationException();
	}
    
    @Override
    public void readXML(XMLableReader reader) {
    	// XML reading is refused too, so contents come only from the wrapped source.
    	throw new UnsupportedOperationException();
    }    
    
    /**
     * clone.
     * @return 克隆的对象
     * @throws CloneNotSupportedException 克隆不支持异常
     */
    public Object clone() throws CloneNotSupportedException{
    	XMLOPTableDataSource xops = (XMLOPTableDataSource)super.clone();
    	// A null source stays null in the copy; otherwise the copy holds a separate clone rather
    	// than the same reference.
    	if(this.source != null){
    		xops.source = (TableDataSource)this.source.clone();
    	}
    	
    	return xops;
    }
}
