/*
 * Holds an optional Condition for a dictionary and handles its XML form, its cell dependencies,
 * equality and cloning. readXML fills the condition from a Condition child element, writeXML
 * writes it back only when it is set, and dependence reports the condition's dependencies or none.
 */
package com.fr.data;

import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 
 * Condition + Dictionary
 */
public abstract class AbstractDict implements Dictionary {

    // 条件.
    protected Condition condition;

    /**
     * 返回绑定的条件.
     * 
     * @return 条件.
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * 设置条件.
     * 
     * @param condition
     *            条件.
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 
     * TODO: 默认的实现放在这里? 慎重.
     */
    @Override
    public void analyzeCorrelative(CalculatorProvider cal, ExTool exTool, ColumnRow currentCR) {
        // do nothing.
    }
    
    
    /**
     *  根据xml读取条件.
     */
    public void readXML(XMLableReader reader) {
    	if (reader.isChildNode()) {
    		if ("Condition".equals(reader.getTagName())) {
    			// A later Condition element replaces any condition read before it.
    			condition = TableDataXmlUtils.readCondition(reader);
    		}
    	}
    }
    
    /**
     *  写入xml.
     */
    public void writeXML(XMLPrintWriter writer) {
    	if (condition != null) {
    		TableDataXmlUtils.writeXMLCondition(writer, condition);
    	}
    }
    
    /**
     *  当前的依赖的单元格.
     * @param cp 上下文.
     * @return 依赖列表. 
     */
    public String[] dependence(CalculatorProvider cp) {
    	if (condition != null) {
    		return condition.dependence(cp);
    	}
    	// With no condition the dictionary depends on no cells, so an empty array is returned
    	// rather than null.
    	return new String[0];
    }

    /**
     * 只与单次执行过程中运行时表有关与表格数据节点无关，因此重置方法中可以什么都不做.
     * 
     */
    public void reset() {
        // do nothing.
    }

    /**
     * 类名.
     * 
     * @return 类名
     */
    public String toString() {
        return this.getClass().getName();
    }
    
    public boolean equals(Object obj) {
    	// Only the condition is compared, so any two AbstractDict subclasses with equal conditions
    	// count as equal.
    	return obj instanceof AbstractDict && ComparatorUtils.equals(((AbstractDict) obj).condition, condition);
    }
    
    /**
     * Clone.
     * @return 返回复制的对象.
     * @exception CloneNotSupportedException
     *                不支持复制异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Field-by-field copy: the clone refers to the same Condition object.
        return super.clone();
    }
}
