/*
 * Gives Painter implementations do-nothing defaults. Both JSON exports yield an empty JSON object,
 * and the five-argument form ignores the mapping style and delegates to the four-argument form.
 * XML reading and writing and tag painting do nothing, and cloning uses Object's field-by-field
 * copy.
 */
package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * @see com.fr.base.Painter
 */
public abstract class AbstractPainter implements Painter {
    
    private static final long serialVersionUID = 4170804766837487159L;
    
    public JSONObject toJSONObject(NodeVisitor nd, Repository op, int resolution, int sheetHeight) throws JSONException {
        return JSONObject.create();
    }

    @Override
    public JSONObject toJSONObject(NodeVisitor nd, Repository op, int resolution, int sheetHeight, Style mappingStyle)
            throws JSONException {
        // mappingStyle is dropped, so a subclass that overrides only the four-argument form also
        // serves callers that pass a style.
        return toJSONObject(nd,op,resolution,sheetHeight);
    }

    /**
    * 从reader中读入对象
    *
    * @param reader Reader,由 Reader采用SAX递归读取。
    * 下面的函数完全兼容 XMLReadable接口，如果你了解 XML和 XMLReadable接口规范，
    * 请完全参照 XMLReadable接口编写这个对象。
    */
    public void readXML(XMLableReader reader) {
    }
    /**
    * 对象输出。
    * @param writer XMLWriter
    */
    public void writeXML(XMLPrintWriter writer) {
    }
    
    public void paintTag(Repository op, int resolution, int sheetHeight, Style mappingStyle, Tag tag) {
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
