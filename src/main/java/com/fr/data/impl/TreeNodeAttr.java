/*
 * Holds one Dictionary for a tree node level and carries it through XML, equality and cloning.
 * readXML accepts the dictionary from a child element tagged "Dictionary" or "MVList" via
 * TableDataXmlUtils, while writeXML always writes it under "Dictionary", so MVList input is saved
 * under the other tag. equals compares only the dictionaries, and clone gives the copy its own
 * dictionary.
 */
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class TreeNodeAttr implements XMLable, Serializable{
	
	public static final String XML_TAG = "TreeNodeAttr";

    private Dictionary dict;

    public void setDictionary(Dictionary dict) {
        this.dict = dict;
    }
    
    /**
     * 获取字典对象.
     * @return  字典.
     */
    public Dictionary getDictionary() {
        return dict;
    }

    /**
     * Forwards to the dictionary, so a dictionary must be set before calling.
     */
    public String[] dependence(CalculatorProvider cal) {
        return dict.dependence(cal);
    }
    
	/**
	 * Read your custom attr from xml
	 * @param reader the xml reader
	 */
    @Override
    public void readXML(XMLableReader reader) {
    	// Only child elements are examined; other nodes the reader reports for this element are
    	// ignored.
    	if(reader.isChildNode()){
    		String tagName = reader.getTagName();
    		if(tagName.equals("Dictionary") ||tagName.equals("MVList")){
    			dict = TableDataXmlUtils.readXMLDictionary(reader);
    		}
    	}
    }

	/**
	 * Write your custom attr to xml
	 * @param writer the xml writer
	 */
    @Override
    public void writeXML(XMLPrintWriter writer) {
    	// With no dictionary nothing is written, so reading the output back leaves dict null.
    	if(dict != null){
    		GeneralXMLTools.writeXMLable(writer, dict,"Dictionary");
    	}
    }
    
    /**
     * Two instances are equal when ComparatorUtils finds their dictionaries equal, which also
     * covers both being null.
     */
    public boolean equals(Object obj){
    	return obj instanceof TreeNodeAttr
    	&& ComparatorUtils.equals(dict, ((TreeNodeAttr)obj).dict);
    }
    
    public Object clone() throws CloneNotSupportedException{
        TreeNodeAttr tna = (TreeNodeAttr) super.clone();
        if(dict != null){
        	// The clone gets its own copy of the Dictionary.
        	tna.dict = (Dictionary) dict.clone();
        }
        return tna;    	
    }
}
