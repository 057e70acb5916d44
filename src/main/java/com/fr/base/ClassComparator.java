/*
 * Compares objects by handing them to a Comparator whose class is named by a string, creating that
 * comparator by reflection on first use. The class name can be set directly or read from and
 * written to XML, and clone produces a fresh instance carrying only the name.
 */
package com.fr.base;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;

public class ClassComparator implements FComparator, XMLable{
	private String className = "";
	/**
	 * Transient, so after deserialisation it is rebuilt from className on the next compare.
	 */
	private transient Comparator comparator = null;
	public ClassComparator(){		
	}
    
	public ClassComparator(String className){
		this.className = className;
	}
	/**
	 * 返回类名
	 * @return	类名
	 */
	public String getClassName(){
		return this.className;
	}
	
	/**
	 * 设置类名
	 * @param className	类名
	 */
	public void setClassName(String className){
		this.className = className;
	}
	
	/**
	 * 比较
	 *
	 * @param object1 object1
	 * @param object2 object2
	 * @return 比较结果
	 */
	public int compare(Object object1, Object object2) {
		
		// 要这样, 不能为每一个 compare 都加解析
		if(comparator == null){
			try {
				comparator  = (Comparator) StableUtils.classForName(className).newInstance();
			} catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
        
		// If the class cannot be loaded or instantiated, the error is logged, the pair compares as
		// 0, and the next call tries again because the field is still null.
		return comparator == null ? 0 : comparator.compare(object1, object2);
	}
	
	/**
	 * 重写toString
	 * @return	比较器名称
	 */
	public String toString(){
		return "ClassComparator[Class:" + this.getClassName() + "]";
	}
	
	/**
	 * Builds a new object rather than copying, so the cached comparator is not shared and is
	 * created again on first use.
	 */
	public Object clone() throws CloneNotSupportedException{
		return new ClassComparator(this.getClassName());
	}
    
    /**
     * 读取xml.
     *
     * @param reader xml reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ClassComparatorAttr")) {
                String className = reader.getAttrAsString("className", null);
                // A missing className attribute leaves the current name unchanged.
                if (className != null)
                    this.setClassName(className);
            }
        }
    }

    /**
     * 输出为xml.
     *
     * @param writer xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClassComparatorAttr")
	        .attr("className", this.getClassName())
            .end();
    }
}
