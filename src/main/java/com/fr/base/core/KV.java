/*
 * Holds one string key and one value of any type, and maps the pair to and from a KV XML element
 * whose value is stored as an O child through GeneralXMLTools. readKTVArray collects every KV or
 * KTV child of the current element into an array, and clone deep-copies the value.
 */
package com.fr.base.core;

import com.fr.base.BaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义键值对
 */
public class KV implements XMLable {
	/**
	 * 标签
	 */
	public final static String XML_TAG = "KV";
	public static final String ARRAY_XML_TAG = "KVS";

	/**
	 * java内置的类型和自定义解析的类型
	 */
	private String key;
	private Object value;


	public KV() {

	}

	public KV(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 读取内容
	 * 
	 * @param reader XML读取流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// The key attribute overwrites the key only when present, so a missing attribute keeps
			// any key set before reading.
			String keyAttr = reader.getAttrAsString("key", null);
			if (keyAttr != null) {
				this.key = keyAttr;
			}
		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Only a child named O becomes the value; other children are ignored.
			if (tagName.equals("O")) {
				value = GeneralXMLTools.readObject(reader);
			}
		}
	}

	public static KV[] readKTVArray(XMLableReader reader) {
		final List KTVList = new ArrayList();

		reader.readXMLObject(new XMLReadable() {

			@Override
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					// Both KV and KTV tags are accepted, and each becomes a fresh KV filled by its
					// own readXML; other children are skipped, so an element with no match yields
					// an empty array.
					if (XML_TAG.equals(tagName)  || "KTV".equals(tagName)) {
						KV ktv = new KV();
						reader.readXMLObject(ktv);
						KTVList.add(ktv);
					}
				}
			}
		});
		return (KV[]) KTVList.toArray(new KV[KTVList.size()]);
	}

	/**
	 * 保存对象
	 * 
	 * @param writer XML流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Writes the shape that readXML and readKTVArray expect: the key as an attribute and the
		// value as a child written by GeneralXMLTools.
		writer.startTAG(XML_TAG).attr("key",getKey());
		GeneralXMLTools.writeObject(writer, value);
		writer.end();
	}

	/**
	 * Overwrite equals
	 * @param obj 要判定的对象
	 * @return 等返回true
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof KV)) {
			return false;
		}
		KV kv = (KV) obj;
		return ComparatorUtils.equals(this.getKey(), kv.getKey()) &&
				ComparatorUtils.equals(this.getValue(), kv.getValue());
	}

	/**
	 * toString
	 */
	public String toString() {
		return "[key:" + this.getKey() + " value:" + this.getValue() + "]";
	}

	public Object clone() throws CloneNotSupportedException{
		// super.clone copies the key and value references; the value is then replaced by a
		// BaseUtils.cloneObject copy, while the String key is shared because it cannot change.
		KV kv = (KV)super.clone();
		if (this.value != null) {
			kv.value = BaseUtils.cloneObject(this.value);
		}

		return kv;
	}
}
