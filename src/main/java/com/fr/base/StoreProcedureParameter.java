/*
 * Holds one stored-procedure parameter: a name, a schema index, a type code and a value that is
 * converted from text according to the type code. The constructors, setValue and readXML all route
 * String values through sqlType, so the type must already be set when a String value arrives.
 * getType can report 31 instead of the stored type when the value is a String that begins with
 * "=".
 */
package com.fr.base;

import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;

/**
 * 存储过程的参数         
 *
 */
public class StoreProcedureParameter extends Parameter {
    private static final long serialVersionUID = -3637233143269047173L;
    // 在schema
    private int schema;
    //数据类型
    private int type;

    public StoreProcedureParameter() {
		// With an empty name, a CursorValue and type -10, this builds a cursor-type parameter.
		this("", new CursorValue(), 2147483645, -10);
	}

    public StoreProcedureParameter(String pname, int pschma, int ptype) {
		// Passing "" as the value makes sqlType return the type's default: for example type 4
		// gives Integer 1, type 16 gives Boolean.TRUE, and type 12 gives an empty String.
		this(pname, "", pschma, ptype);
	}

	public StoreProcedureParameter(String pname, Object pvalue, int pschma,
			int ptype) {
		setName(pname);
		// The type is set before the value because setValue converts Strings using the current
		// type; reversing these two calls would convert under the previous type.
		setSchema(pschma);
		setType(ptype);
		setValue(pvalue);
		
	}

	//从数据库中根据获得的type转化字符串类型
	private Object sqlType(String s){
    	// Empty text gives a per-type default. Unparsable text for type 4 or 3 throws
    	// NumberFormatException. Types not listed here yield "".
    	switch(type){
		    case 4:            
		        return  StringUtils.isEmpty(s)?new Integer(1):new Integer(Integer.parseInt(s)) ;

		    case 3:             
		        return StringUtils.isEmpty(s)?new Double(1):new Double(Double.parseDouble(s)) ;

		    case 91:
		        return StringUtils.isEmpty(s)?new Date():DateUtils.string2Date(s, false);
		        
		    case 12:          
		        return StringUtils.isEmpty(s)? new String():String.valueOf(s);
		        
		    case -10:
		    	return new CursorValue();
		    	
		    case 16:
		    	return StringUtils.isEmpty(s)? Boolean.TRUE:Boolean.valueOf(s);
		    	
		    case 31: 
		    	return convertToFormula(s);
		}
	    return new String(""); 
    }
	
	private FormulaProvider convertToFormula(Object obj) {
		FormulaProvider formula = (FormulaProvider) StableFactory
				.createXmlObject("Formula");
		formula.setContent(GeneralUtils.objectToString(obj));
		formula.setResult(obj);
		return formula;
	}
	
	/**
	 * 参数值
	 * @return 参数值
	 */
	public Object getValue(){
		// Null is reported as "", so callers such as toString can call methods on the result
		// without a null check.
		return value == null ? "" : value;
	}
	
	/**
	 * 设置参数值
	 * @param paramValue 参数值
	 */
	public void setValue(Object paramValue){
		if (paramValue instanceof String) {
			this.value = sqlType((String)paramValue);
		} else {
			this.value = paramValue;
		}
	}
	
	/**
	 * 获得在参数是第几个.
	 * @return 返回schema
	 */
	public int getSchema() {
		return schema;
	}
	
	/**
	 * 设置在参数中的第几个.
	 * @param schema 在schema中的第几份
	 */
	public void setSchema(int schema) {
		this.schema = schema;
	}
	
	/**
	 * 返回类型
	 * @return 类型
	 */
	public int getType() {
		// Only type 12 keeps a String value unchanged through sqlType, so for example type 12 with
		// "=SUM(A1)" is reported as 31.
		if(value instanceof String && ((String)value).startsWith("=")) {   
			return 31;
		}
		return type;
	}
	
	/**
	 * 设置类型
	 * @param type Type.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 返回一个字符串表示.
	 * @return 字符串
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[name:" + getName() + "]");
		buffer.append("[type:" + getType() + "]");
		buffer.append("[schema:" + getSchema() + "]");
		buffer.append("[value:" + getValue().toString() + "]");

		return buffer.toString();
	}
	
	protected void doWriteXml(XMLPrintWriter writer){
    	// 属性
    	writer.startTAG("Attributes")	  
    	      .attr("name", getName())
    	      .attr("type", getType())
    	      .attr("schema", getSchema())
    		  .end();
    	// 自定义Value
    	GeneralXMLTools.writeObject(writer, getValue());
    }   
    
    public void readXML(XMLableReader reader) {
    	 if (!reader.isChildNode()) return;

    	 String tag_name = reader.getTagName();
    	 if("Object".equals(tag_name) || "O".equals(tag_name)) { // 自定义object
    	   setValue(GeneralXMLTools.readObject(reader));
    	 } else if ("Attributes".equals(tag_name)) {
    		 String name = reader.getAttrAsString("name", null);
    		 if(name != null) {
    			 setName(name);
    		 }
    		 // Missing schema or type attributes default to 0. doWriteXml writes Attributes before
    		 // the value, so when reading that output, the type is set before setValue converts
    		 // the value.
    		 setSchema(reader.getAttrAsInt("schema", 0));
    		 setType(reader.getAttrAsInt("type", 0));
    	 }
    }
}
