package com.fr.stable.xml;

import com.fr.general.xml.GeneralXMLTools;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A settings object written by XMLPrintWriter reads back through XMLableReader, the way
 * GeneralXMLTools stores XMLables as strings.
 */
public class XMLReadWriteTest {

    /**
     * a settings object: an attribute, an element it does not read, a text element and a list
     */
    public static class Note implements XMLable {
        private String title;
        private String body;
        private String mixed;
        private final List<String> tags = new ArrayList<String>();

        @Override
        public void readXML(XMLableReader reader) {
            if (reader.isAttr()) {
                title = reader.getAttrAsString("title", null);
            } else if (reader.isChildNode()) {
                String tag = reader.getTagName();
                if ("Body".equals(tag)) {
                    body = reader.getElementValue();
                } else if ("Mixed".equals(tag)) {
                    mixed = reader.getElementValue();
                } else if ("Tag".equals(tag)) {
                    tags.add(reader.getAttrAsString("v", null));
                }
            }
        }

        @Override
        public void writeXML(XMLPrintWriter writer) {
            writer.attr("title", title);
            // a subtree this reader does not know
            writer.startTAG("Extra").startTAG("Deep").attr("x", 1).textNode("skip me").startTAG("Tag").attr("v", "inner").end().end().end();
            writer.startTAG("Body").textNode(body).end();
            writer.startTAG("Mixed").textNode("a").startTAG("b").textNode("b").end().textNode("c").end();
            for (String t : tags) {
                writer.startTAG("Tag").attr("v", t).end();
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    @Test
    public void settingsReadBackAsWritten() {
        Note note = new Note();
        note.title = "q\"uote 'a' <b> & c\nline2\ttab";
        note.body = "x < y && y > z, \"quoted\"\nsecond line \u4e2d\u6587";
        note.tags.add("one");
        note.tags.add("t&wo");

        String xml = GeneralXMLTools.writeXMLableAsString(note);
        Note read = (Note) GeneralXMLTools.readStringAsXMLable(xml);

        assertEquals(note.title, read.title);
        assertEquals(note.body, read.body);
        // text of nested elements is part of the element value
        assertEquals("abc", read.mixed);
        // the unknown subtree is skipped whole: its inner Tag is not taken for a list item
        assertEquals(note.tags, read.tags);
    }

    @Test
    public void emptyTextAndNullAttributeAreLeftOut() {
        Note note = new Note();
        note.body = "";
        String xml = GeneralXMLTools.writeXMLableAsString(note);
        assertTrue(xml, !xml.contains("title="));
        Note read = (Note) GeneralXMLTools.readStringAsXMLable(xml);
        assertEquals(null, read.title);
        assertEquals(null, read.body);
        assertTrue(read.tags.isEmpty());
    }
}
