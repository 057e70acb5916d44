package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.awt.Graphics;

/**
 * All Painter should implement this Interface.
 */
public interface Painter extends XMLable {

    /**
     * 画.
     *
     * @param g  Graphics
     * @param x  横坐标
     * @param y  纵坐标
     * @param w  宽
     * @param sp Style
     */
    void paint(Graphics g, int x, int y, int w, Style sp);

    public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repo, int initHeight, int initWidth) throws JSONException;

    public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repo, int initHeight, int initWidth, Style style) throws JSONException;

    /**
     * Writes the painter into an HTML tag for the given scale and column.
     */
    public void paintTag(Repository repo, int scale, int col, Style style, Tag t);
}
