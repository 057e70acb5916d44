/*
 * Declares what a chart preset style manager offers on top of a remote XML file manager: storing
 * and listing named styles, tracking the current style and the one being edited, naming the style
 * file, holding the keys and script sources for two map services with a switch between them, and
 * reading and writing XML.
 */
package com.fr.base;

import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;

public interface ChartPreStyleManagerProvider extends RemoteXMLFileManagerProvider {
    public void putPreStyle(String styleName, Object style);

    public void setCurrentStyle(String styleName);

    public String getCurrentStyle();

    public void setStyleEditing(Object styleEditing);

    public Object getStyleEditing();

    public Iterator names();

    public Object getPreStyle(Object key);

    public boolean containsName(Object obj);

    public Object getDefaultPreStyle();

    public void clearPreStyles();

    public String fileName();

    HashMap getGisMapKeys();

    String getBaiduKey();

    void setBaiduKey(String key);

    public String getGoogleKey();

    public void setGoogleKey(String key);

    public String getBaiduSource();

    public String getGoogleSource();

    void setGisType(boolean b);

    void writerPreChartStyle();

    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);

    String findBaiduSource();

    String findGoogleSource();
}
