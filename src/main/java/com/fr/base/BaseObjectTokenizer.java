/*
 * Turns one XML value element into a Java object according to its tag name, serving as the
 * ObjectTokenizer used when reading saved objects. tokenizerObject tests the tag against a fixed
 * list in order and returns at the first match, or null for an unknown tag. Each private helper
 * reads from the reader positioned on that element. Primitive tags parse the element text with the
 * wrapper types, formula-like tags instantiate the class named in the class attribute or a
 * default, and image and page objects are read through an anonymous XMLObject that picks the
 * matching child. Helpers that catch exceptions log them and fall back to null, 0.0, an empty
 * string, an empty array or a NullXMLable.
 */
package com.fr.base;

import com.fr.cache.AttachmentSource;
import com.fr.general.DateUtils;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ClassNameParser;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.NullXMLable;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 基础的Object类型数据转换
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

    public BaseObjectTokenizer() {

    }

    /**
     * 读入Object转入类的实例中
     */
    @Override
    public Object tokenizerObject(XMLableReader reader, boolean useUnicodeFormula, String tag,
                                 ThreadLocal nearestxml) {
        // NULL maps to the Primitive.NULL marker, so a stored null is told apart from an unknown
        // tag, which yields Java null.
        if ("NULL".equals(tag)) {
            return Primitive.NULL;
        }
        // Checked before all other tags, so a blank tag is read as a string.
        if (isString(tag)) {
            return getDefaultByString(reader, useUnicodeFormula);
        }
        if ("D".equals(tag) || "Double".equals(tag)) {
            return getDouble(reader);
        }
        if ("B".equals(tag) || "Boolean".equals(tag)) {
            return Boolean.valueOf(GeneralXMLTools.elementValue(reader));
        }
        if ("I".equals(tag) || "Inteter".equals(tag)) {
            // Unlike D, the integer, long, float and big-number cases parse without a catch, so
            // malformed text throws NumberFormatException to the caller.
            return Integer.valueOf(GeneralXMLTools.elementValue(reader));
        }
        if ("L".equals(tag) || "Long".equals(tag)) {
            return Long.valueOf(GeneralXMLTools.elementValue(reader));
        }
        if ("F".equals(tag) || "Float".equals(tag)) {
            return Float.valueOf(GeneralXMLTools.elementValue(reader));
        }
        if ("BigInteger".equals(tag)) {
            return new BigInteger(GeneralXMLTools.elementValue(reader));
        }
        if ("BigDecimal".equals(tag)) {
            return new BigDecimal(GeneralXMLTools.elementValue(reader));
        }
        if ("Date".equals(tag)) {
            return DateUtils.object2Date(GeneralXMLTools.elementValue(reader), true);
        }
        if ("FARRAY".equals(tag)) {
            return reader.readXMLObject(new FArray());
        }
        if ("RFormula".equals(tag)) {
            return getRFormula(reader);
        }
        if ("Formula".equals(tag)) {
            return getFormula(reader);
        }
        if ("ScriptFormula".equals(tag)) {
            return getScriptFormula(reader);
        }
        if ("WidgetName".equals(tag)) {
            return getWidgetName(reader);
        }
        if ("Image".equals(tag)) {
            return getImage(reader);
        }
        if ("Parameter".equals(tag)) {
            return StableXMLUtils.readParameter(reader);
        }
        if ("Attachment".equals(tag)) {
            return AttachmentSource.getAttachment(GeneralXMLTools.elementValue(reader));
        }
        if ("Attachments".equals(tag)) {
            return getAttachments(reader);
        }
        if ("Encrypt".equals(tag)) {
            return new Decrypt(GeneralXMLTools.elementValue(reader), "655");
        }
        if ("PCOBJ".equals(tag)) {
            return getPageCalObj(reader);
        }
        if ("XMLable".equals(tag)) {
            return getXMLable(reader);
        }
        if ("A".equals(tag)) {
            return getA(reader);
        }
        return null;
    }

    private boolean isString(String tag) {
        if (StringUtils.isBlank(tag)) {
            return true;
        }
        return "S".equals(tag) || "String".equals(tag);
    }

    private Object getA(XMLableReader reader) {
        String strValue = GeneralXMLTools.elementValue(reader);
        JSONArray ja_temp = null;
        try {
            // Text that does not parse as a JSON array yields an empty FArray instead of an
            // exception.
            ja_temp = JSONFactory.createJSON(JSON.ARRAY, strValue.toString());
        } catch (JSONException e) {
            ja_temp = JSONFactory.createJSON(JSON.ARRAY);
        }
        return new FArray(ja_temp.toRecurseList());
    }

    private Object getXMLable(XMLableReader reader) {
        Object o = null;
        // Without a class attribute nothing is read and null is returned. With one, the named
        // class is built by its no-argument constructor and fills itself from the reader. Any
        // failure, including a class that is not XMLable, gives a NullXMLable.
        if (reader.getAttrAsString("class", null) != null) {
            try {
                XMLable xmlable = (XMLable) reader.getAttrAsClass().newInstance();
                reader.readXMLObject(xmlable);
                o = xmlable;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                o = new NullXMLable();
            }
        }
        return o;
    }

    private Object getPageCalObj(XMLableReader reader) {
        // The anonymous XMLObject keeps only a PCOBJ child element, read into a PageCalObj.
        XMLObject p = new XMLObject(null) {

            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if (tagName.equals("PCOBJ")) {
                        obj = reader.readXMLObject(new PageCalObj(null));
                    }
                }
            }

        };
        reader.readXMLObject(p);
        return p.getObject();
    }

    private Object getAttachments(XMLableReader reader) {
        // The element text is a comma-separated list of names, each looked up in AttachmentSource
        // in order. Empty names are not skipped, so 'a,,b' yields three lookups, while a trailing
        // comma adds none because split drops trailing empties.
        String[] names = GeneralXMLTools.elementValue(reader).split(",");
        FArray values = new FArray();
        for (int i = 0; i < names.length; i++) {
            values.add(AttachmentSource.getAttachment(names[i]));
        }
        return values;
    }

    private Object getImage(XMLableReader reader) {
        XMLObject p = new XMLObject(null) {

            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // An IM child is read with readImage and an Image child with
                    // deprecatedReadImage; other children are ignored.
                    if (reader.getTagName().equals("IM")) {
                        obj = GeneralXMLTools.readImage(reader);
                    } else if ("Image".equals(reader.getTagName())) {
                        obj = GeneralXMLTools.deprecatedReadImage(reader);
                    }
                }
            }

        };
        reader.readXMLObject(p);
        return p.getObject();
    }

    private Object getWidgetName(XMLableReader reader) {
        Object o = null;
        try {
            XMLable xmlable = (XMLable) reader.getAttrAsClass(new ClassNameParser() {

                @Override
                public String parse(String o) {
                    // A class attribute that is null or equals the bare tag name falls back to the
                    // default class; any other value names the class to build.
                    if (o != null && !"WidgetName".equals(o)) {
                        return o;
                    }
                    return "com.fr.stable.js.WidgetName";
                }

            }).newInstance();
            reader.readXMLObject(xmlable);
            o = xmlable;
        } catch (Exception e) {
            // Failures are logged and null is returned, unlike getXMLable, which returns a
            // NullXMLable.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return o;
    }

    private Object getFormula(XMLableReader reader) {
        Object o = null;
        try {
            XMLable xmlable = (XMLable) reader.getAttrAsClass(new ClassNameParser() {

                @Override
                public String parse(String o) {
                    if (o != null && !"Formula".equals(o)) {
                        return o;
                    }
                    return "com.fr.base.Formula";
                }

            }).newInstance();
            reader.readXMLObject(xmlable);
            o = xmlable;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return o;
    }

    private Object getScriptFormula(XMLableReader reader) {
        Object o = null;
        try {
            XMLable xmlable = (XMLable) reader.getAttrAsClass(new ClassNameParser() {

                @Override
                public String parse(String o) {
                    if (o != null && !"ScriptFormula".equals(o)) {
                        return o;
                    }
                    return "com.fr.base.ScriptFormula";
                }

            }).newInstance();
            reader.readXMLObject(xmlable);
            o = xmlable;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return o;
    }

    private Object getRFormula(XMLableReader reader) {
        Object o = null;
        try {
            XMLable xmlable = (XMLable) reader.getAttrAsClass(new ClassNameParser() {

                @Override
                public String parse(String o) {
                    // Same rule as the other formula readers, but RFormula defaults to
                    // ResultFormula, a name that differs from the tag.
                    return (o == null || "RFormula".equals(o)) ? "com.fr.base.ResultFormula" : o;
                }

            }).newInstance();
            reader.readXMLObject(xmlable);
            o = xmlable;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return o;
    }

    private Object getDouble(XMLableReader reader) {
        // Starts at 0.0, so malformed text is logged and read as zero instead of failing the whole
        // read.
        Object o = 0.0;
        try {
            o = Double.valueOf(GeneralXMLTools.elementValue(reader));
        } catch (NumberFormatException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return o;
    }

    private Object getDefaultByString(XMLableReader reader, boolean useUnicodeFormula) {
        String strContent = "";
        try {
            // If reading or readSpecailString throws, the value falls back to the empty string.
            strContent = StableUtils.readSpecailString(GeneralXMLTools.elementValue(reader));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // With useUnicodeFormula on, text starting with '=' becomes a Formula object, except text
        // made only of '=' signs. For example, '=A1+1' becomes a formula, while '=' or '===' stays
        // a plain string.
        if (isTransferEqualString(useUnicodeFormula, strContent) && !strContent.matches("^[\\=]+$")) {
            // Created through StableFactory by the registered name Formula, so whatever class is
            // registered under that name is returned.
            FormulaProvider cont = (FormulaProvider) StableFactory.createXmlObject("Formula");
            cont.setContent(strContent);
            return cont;
        }
        return strContent;
    }

    private boolean isTransferEqualString(boolean useUnicodeFormula, String strContent) {
        if (!useUnicodeFormula) {
            return false;
        }
        return strContent != null && strContent.startsWith("=");
    }
}
