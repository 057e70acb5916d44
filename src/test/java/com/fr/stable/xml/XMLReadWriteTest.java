/*
 * Writes settings with XMLPrintWriter and reads them back through XMLableReader: a Note XMLable
 * through GeneralXMLTools strings, Style backgrounds through BaseXMLUtils, and a
 * DynamicNumberList. The tests check escaping of special characters and that an unknown subtree is
 * skipped as a whole. They also check that nested text joins the element value, that empty text
 * and null attributes are left out, that backgrounds paint after reading, and that the number list
 * reads back at its used length.
 */
package com.fr.stable.xml;

import com.fr.base.BaseXMLUtils;
import com.fr.base.DynamicNumberList;
import com.fr.base.Style;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.general.Background;
import com.fr.general.xml.GeneralXMLTools;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        /**
         * readXML adds one entry for each Tag child; final, so a read only adds to the list a new
         * Note starts with.
         */
        private final List<String> tags = new ArrayList<String>();

        @Override
        public void readXML(XMLableReader reader) {
            // The reader calls this both for attributes and for child elements, told apart by
            // isAttr and isChildNode; child tags other than Body, Mixed and Tag, such as Extra,
            // fall through unread.
            if (reader.isAttr()) {
                title = reader.getAttrAsString("title", null);
            } else if (reader.isChildNode()) {
                String tag = reader.getTagName();
                if ("Body".equals(tag)) {
                    body = reader.getElementValue();
                } else if ("Mixed".equals(tag)) {
                    mixed = reader.getElementValue();
                } else if ("Tag".equals(tag)) {
                    // Each list item keeps its value in the v attribute, not in text.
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
            // Mixed interleaves text a, a child b holding b, and text c, and reads back as abc.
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
        // The title holds a quote, an apostrophe, angle brackets, an ampersand, a newline and a
        // tab, all of which have to survive attribute escaping to read back equal.
        note.title = "q\"uote 'a' <b> & c\nline2\ttab";
        // The body adds non-ASCII text to the escaping cases, this time in element text.
        note.body = "x < y && y > z, \"quoted\"\nsecond line \u4e2d\u6587";
        note.tags.add("one");
        // An ampersand inside a list item's attribute value.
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
        // The title stays null and the body is empty, so neither is written and both read back as
        // null, not as an empty string.
        note.body = "";
        String xml = GeneralXMLTools.writeXMLableAsString(note);
        assertTrue(xml, !xml.contains("title="));
        Note read = (Note) GeneralXMLTools.readStringAsXMLable(xml);
        assertEquals(null, read.title);
        assertEquals(null, read.body);
        assertTrue(read.tags.isEmpty());
    }

    @Test
    public void imageAndPatternBackgroundsReadBackAndPaint() throws Exception {
        // An all-red image, so any pixel the background paints from it is red.
        BufferedImage red = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 2, 2);
        g.dispose();
        Style image = Style.getInstance().deriveBackground(new ImageBackground(red));
        Style pattern = Style.getInstance().deriveBackground(new PatternBackground(2, Color.RED, Color.BLUE));

        Style imageRead = readBack(image);
        // Equal styles show the background survived reading, and painting then shows the read
        // background actually draws.
        assertEquals(image, imageRead);
        assertEquals(Color.RED.getRGB(), paint(imageRead.getBackground()).getRGB(5, 5));
        Style patternRead = readBack(pattern);
        assertEquals(pattern, patternRead);
        BufferedImage painted = paint(patternRead.getBackground());
        assertEquals(Color.RED.getRGB(), painted.getRGB(0, 0));
        assertEquals(Color.BLUE.getRGB(), painted.getRGB(1, 0));
    }

    @Test
    public void textureBackgroundReadsBackAndPaints() throws Exception {
        // The oak texture reads back as a TextureBackground with its image restored, which
        // getImage and painting both check.
        Background read = readBack(Style.getInstance().deriveBackground(
                new TextureBackground(TextureBackground.OAK_TEXTURE_PAINT))).getBackground();
        assertTrue(String.valueOf(read), read instanceof TextureBackground);
        assertNotNull(((TextureBackground) read).getImage());
        assertEquals(Color.WHITE.getRGB(), paint(read).getRGB(5, 5));
    }

    @Test
    public void dynamicNumberListKeepsItsLength() throws Exception {
        // The 10 passed to the constructor is not the size: with indices 0 and 1 set, the list
        // reads back with size 2.
        DynamicNumberList list = new DynamicNumberList(10);
        list.set(0, 5);
        list.set(1, 7);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out, false);
        // Wrapped in a List element so the written text has one root element for the reader.
        writer.startTAG("List");
        BaseXMLUtils.writeDynamicNumberList(writer, list);
        writer.end();
        // Flushed before the StringWriter is read, so no buffered output is missing.
        writer.flush();
        DynamicNumberList read = BaseXMLUtils.readDynamicNumberList(XMLableReader.createXMLableReader(out.toString()));
        assertEquals(2, read.size());
        assertEquals(7, read.get(1));
    }

    /**
     * Writes the style as XML and reads it back with readFullStyle, without the GeneralXMLTools
     * string wrapper.
     */
    private static Style readBack(Style style) throws Exception {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out, false);
        BaseXMLUtils.writeStyle(writer, style);
        writer.flush();
        return BaseXMLUtils.readFullStyle(XMLableReader.createXMLableReader(out.toString()));
    }

    private static BufferedImage paint(Background background) {
        // A new ARGB image starts all zero, so pixels the background leaves unpainted stay
        // transparent.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        background.paint(g, new Rectangle(0, 0, 16, 16));
        g.dispose();
        return image;
    }
}
