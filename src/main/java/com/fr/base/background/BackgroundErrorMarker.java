/*
 * Stands in for a background whose class named in XML cannot be loaded. All XML reading and
 * writing go directly to a ClassNotFoundHolder rather than through the inherited attribute hooks,
 * so the content that was read can be written out again. build reads into a fresh marker and then
 * lets the holder pick the Background to return, passing the marker in. The marker itself paints
 * nothing, neither fill nor outline.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ClassNotFoundHolder;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * XML中的背景类找不到时，由Holder保留原始内容。
 *
 */
public class BackgroundErrorMarker extends AbstractBackground implements XMLable {
	/**
	 * Owns the content that was read; clone gives each copy its own holder so copies do not share
	 * it.
	 */
	private ClassNotFoundHolder<AbstractBackground> holder = new ClassNotFoundHolder<AbstractBackground>();
	private BackgroundErrorMarker() {
	}
	
	public static Background build(XMLableReader reader) {
		BackgroundErrorMarker bg = new BackgroundErrorMarker();
		// The marker's overridden readXML hands what is read to the holder.
		reader.readXMLObject(bg);
		
		// The holder chooses the result, given this marker as argument, and the result is cast to
		// Background.
		return (Background)bg.holder.getTarget(bg);
	}
	
	public ClassNotFoundHolder<AbstractBackground> getHolder() {
		return this.holder;
	}
	
	public Object clone() throws CloneNotSupportedException {
		BackgroundErrorMarker bem = (BackgroundErrorMarker)super.clone();
		// A shallow clone would share the holder between copies, so it is cloned separately.
		bem.holder = this.holder.clone();
		return bem;
	}
	
	public String getBackgroundType() {
		return "ErrorMarker";
	}
	
	@Override
	public void paint(Graphics graphics, Shape shape) {
	}
	
	@Override
	public void drawWithGradientLine(Graphics g, Shape shape) {
	}
	/**
	 * 写到xml中
	 * @param writer 
	 */
	@Override
	public void writeAdditionalAttr(XMLPrintWriter writer) {
		holder.writeXML(writer);
	}
	
	/**
	 * 判断是否相等
	 * @param obj 
	 * @return 相等返回true
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && obj instanceof BackgroundErrorMarker && AssistUtils.equals(this.holder, ((BackgroundErrorMarker)obj).holder);
	}
	
	/**
	 * 返回hashCode
	 * @return hashCode
	 */
	public int hashCode() {
		return super.hashCode() + AssistUtils.hashCode(holder);
	}
	
	/**
	 * 读XML
	 * @param reader
	 */
    @Override
	public void readXML(XMLableReader reader) {
		holder.readXML(reader);
	}

	/**
	 * 写到XML中
	 * @param writer 
	 */
    @Override
	public void writeXML(XMLPrintWriter writer) {
		holder.writeXML(writer);
	}
}
