/*
 * Streams an indented XML document while keeping a stack of open elements. Each startTAG first
 * finishes the previous start tag with '>' and marks the parent as having a child. It then starts
 * a new indented line, unless the parent already holds text. end writes "/>" when nothing was
 * added since the start tag; otherwise it writes a closing tag, on its own line only for elements
 * that have child elements and no text. Attributes are written only while a start tag is still
 * open, so they must come right after startTAG, before any child or text.
 */
package com.fr.stable.xml;

import com.fr.stable.xml.helper.XMLWriteHelper;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * XML写入器。
 * startTAG打开一个元素, attr给最近打开的元素加属性, textNode写文本, end关闭最近打开的元素。
 * 写出的文档可由 {@link XMLableReader} 原样读回。
 */
public class XMLPrintWriter {

    private static final String INDENT = "  ";
    private static final String LINE_SEPARATOR = "\n";

    private PrintWriter out;
    /**
     * Stack of open elements, innermost last; its size is the indent depth of the next line.
     */
    private List<Tag> tags = new ArrayList<Tag>();
    /**
     * 最近打开的元素的起始标签还没有写'>'
     */
    private boolean startTagOpen = false;
    /**
     * Whether anything has been printed yet; it prevents a leading line break when no declaration
     * was written.
     */
    private boolean hasContent = false;

    /**
     * 以UTF-8编码写入字节流, 写xml声明
     *
     * @param out 字节流
     * @return 写入器
     */
    public static XMLPrintWriter create(OutputStream out) {
        // UTF-8 here matches the encoding named in the declaration.
        return new XMLPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8), true);
    }

    /**
     * 写入字符流, 写xml声明
     *
     * @param writer 字符流
     * @return 写入器
     */
    public static XMLPrintWriter create(Writer writer) {
        return create(writer, true);
    }

    /**
     * 写入字符流
     *
     * @param writer    字符流
     * @param writeHead 是否写xml声明
     * @return 写入器
     */
    public static XMLPrintWriter create(Writer writer, boolean writeHead) {
        return new XMLPrintWriter(writer, writeHead);
    }

    private XMLPrintWriter(Writer writer, boolean writeHead) {
        // A given PrintWriter is used as it is and anything else is wrapped; PrintWriter does not
        // throw IOException, so write errors are not reported by this class.
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
        if (writeHead) {
            out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            hasContent = true;
        }
    }

    /**
     * 打开一个元素
     *
     * @param tagName 标签名
     * @return 写入器本身
     */
    public XMLPrintWriter startTAG(String tagName) {
        closeStartTag();
        Tag parent = tags.isEmpty() ? null : tags.get(tags.size() - 1);
        if (parent != null) {
            parent.hasChild = true;
        }
        // Inside an element that already holds text, a line break would add whitespace to its
        // content. So textNode("a") followed by startTAG("b") inside p gives <p>a<b/></p> on one
        // line.
        if (parent == null || !parent.hasText) {
            newLine(tags.size());
        }
        out.print('<');
        out.print(tagName);
        tags.add(new Tag(tagName));
        startTagOpen = true;
        return this;
    }

    /**
     * 关闭最近打开的元素
     *
     * @return 写入器本身
     */
    public XMLPrintWriter end() {
        if (tags.isEmpty()) {
            return this;
        }
        // Popping first makes tags.size() equal the depth of this element's own line.
        Tag tag = tags.remove(tags.size() - 1);
        // Nothing has closed the start tag since startTAG, and attr does not close it, so
        // startTAG("a").attr("x", 1).end() gives <a x="1"/>.
        if (startTagOpen) {
            out.print("/>");
            startTagOpen = false;
            return this;
        }
        // An element holding only child elements puts its closing tag on a new line at its own
        // depth; elements with text close inline.
        if (tag.hasChild && !tag.hasText) {
            newLine(tags.size());
        }
        out.print("</");
        out.print(tag.name);
        out.print('>');
        return this;
    }

    private void newLine(int depth) {
        // The separator is skipped only before the very first output, so a document without a
        // header does not start with an empty line.
        if (hasContent) {
            out.print(LINE_SEPARATOR);
        }
        for (int i = 0; i < depth; i++) {
            out.print(INDENT);
        }
        hasContent = true;
    }

    private void closeStartTag() {
        if (startTagOpen) {
            out.print('>');
            startTagOpen = false;
        }
    }

    /**
     * 写属性, 值为null时不写
     */
    public XMLPrintWriter attr(String name, String value) {
        // Once a child or text has been written the start tag is closed, so a late attribute is
        // silently dropped.
        if (value == null || !startTagOpen) {
            return this;
        }
        out.print(' ');
        out.print(name);
        out.print("=\"");
        out.print(escape(value, true));
        out.print('"');
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, char value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * 写class属性
     *
     * @param type 类
     * @return 写入器本身
     */
    public XMLPrintWriter classAttr(Class<?> type) {
        return classAttr(type, "class");
    }

    /**
     * 用指定属性名写类
     */
    public XMLPrintWriter classAttr(Class<?> type, String attrName) {
        // A null class writes nothing; otherwise the attribute is written by
        // XMLWriteHelper.DEFAULT.
        if (type != null) {
            XMLWriteHelper.DEFAULT.classAttr(this, type, attrName);
        }
        return this;
    }

    /**
     * 写文本, null不写
     *
     * @param text 文本
     * @return 写入器本身
     */
    public XMLPrintWriter textNode(String text) {
        if (text == null) {
            return this;
        }
        // Closes the start tag, so no attribute can follow. It also marks the element as holding
        // text, which turns off indentation for its later children and its closing tag.
        closeStartTag();
        if (!tags.isEmpty()) {
            tags.get(tags.size() - 1).hasText = true;
        }
        out.print(escape(text, false));
        return this;
    }

    public void flush() {
        // A pending start tag is closed with '>' before flushing. An element that is flushed while
        // still empty therefore ends as <a></a> instead of <a/>.
        closeStartTag();
        out.flush();
    }

    /**
     * 关闭所有未关闭的元素并关闭输出
     */
    public void close() {
        // Ends every open element, innermost first, so the written document is closed even if
        // callers skipped some end calls.
        while (!tags.isEmpty()) {
            end();
        }
        out.flush();
        out.close();
    }

    /**
     * Escapes &, < and > everywhere, and the double quote only inside attributes. CR is always
     * written as &#13;, because parsers normalise line ends in text. Newline and tab are escaped
     * only inside attributes, because parsers turn them into spaces in attribute values.
     */
    private static String escape(String value, boolean inAttr) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0, len = value.length(); i < len; i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append(inAttr ? "&quot;" : "\"");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\n':
                    sb.append(inAttr ? "&#10;" : "\n");
                    break;
                case '\t':
                    sb.append(inAttr ? "&#9;" : "\t");
                    break;
                default:
                    // xml 1.0 不能表示的字符不写
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Per-element flags: hasChild is set once a child element starts inside and hasText once text
     * is written. Together they decide whether children and the closing tag get their own indented
     * lines.
     */
    private static class Tag {
        private final String name;
        private boolean hasChild;
        private boolean hasText;

        Tag(String name) {
            this.name = name;
        }
    }
}
