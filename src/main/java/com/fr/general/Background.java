/*
 * Contract for a background fill that paints into a shape on a Graphics, with or without a
 * Repository for resources, and writes itself as JSON and as extra XML attributes. It is also
 * cloneable and serializable and declares equals, a type name, a hash helper and hooks for layout
 * changes and export traversal.
 */
package com.fr.general;

import com.fr.common.annotations.Open;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.io.Serializable;

@Open
public interface Background extends Cloneable, Serializable {
    
    void paint(Graphics g, Shape outSide);

    
    void paint(final Graphics g, Repository resSource, Shape outSide);

    
    void preDealBackground(final Graphics g, Repository resSource, Point point, int width, int height);

    
    void drawWithGradientLine(Graphics g, Shape outSide);

    
    void layoutDidChange(int width, int height);

    
    @Override
    boolean equals(Object obj);

    
    int fixHashCode(int j);

    
    JSONObject toJSONObject() throws JSONException;

    
    JSONObject toJSONObject(Repository resSource) throws JSONException;

    
    JSONObject toJSONObject(Repository resSource, Dimension pageSize) throws JSONException;

    
    Object clone() throws CloneNotSupportedException;

    
    String getBackgroundType();

    
    Background readAdditionalAttr(XMLableReader reader);

    
    void writeAdditionalAttr(XMLPrintWriter writer);

    
    Background traverseForExport(ObjectHolder holder);

    
    JSONObject createJSONConfig(Repository resSource) throws JSONException;

    
    JSONObject createJSONConfig(Repository resSource, int width, int height) throws JSONException;

}
