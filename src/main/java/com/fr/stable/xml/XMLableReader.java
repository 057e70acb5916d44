/*
 * Turns a StAX event stream into callbacks on an XMLReadable. A stack of open elements keeps each
 * element's name and attributes, so the getters always refer to the element being called back. The
 * factories parse the input and call toRoot, which leaves the first element on the stack in
 * attribute state. readXMLObject then walks the events, pushing and popping elements and setting
 * the state before each callback. getElementValue can consume an element early; it leaves that
 * element's end event in the pending flag, and nextEvent hands that event back before the parser
 * moves on.
 */
package com.fr.stable.xml;

import com.fr.stable.ClassNameParser;
import com.fr.stable.xml.helper.XMLReadHelper;
import com.fr.third.javax.xml.stream.XMLStreamException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import java.awt.Color;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XML读取器。
 * 基于JDK的流式解析器, 按元素依次回调 {@link XMLReadable#readXML(XMLableReader)}:
 * 进入一个元素时先以属性状态回调一次(isAttr), 之后每个子元素回调一次(isChildNode),
 * 元素内的文本回调一次(isCharacters)。回调里没有读完的子元素由读取器跳过。
 */
public class XMLableReader {

    /**
     * The callback kinds; STATE_NONE is set between reads, so outside a callback isAttr,
     * isChildNode and isCharacters are all false.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_ATTR = 1;
    private static final int STATE_CHILD = 2;
    private static final int STATE_CHARACTERS = 3;

    /**
     * One shared factory for all readers; DTD support and external entity resolution are switched
     * off, and namespace processing is off.
     */
    private static final XMLInputFactory FACTORY = createFactory();
    /**
     * Name of the synthetic root that wraps a fragment, so the callbacks and getTagName see it as
     * the root element.
     */
    private static final String FRAGMENT_TAG = "XMLFragment";

    private XMLStreamReader reader;
    /**
     * The character source to close in close; it stays null for readers built from an InputStream.
     */
    private Reader source;
    /**
     * 当前打开的元素, 栈顶为当前元素
     */
    private List<Element> stack = new ArrayList<Element>();
    private int state = STATE_NONE;
    /**
     * 根元素读过属性后再作为子元素回调一次, 见createStoredXMLableReader
     */
    private boolean rootAsChild;
    /**
     * Text for the current characters callback; it is cleared before each child callback, and
     * getContent returns it only while in characters state.
     */
    private String content;
    /**
     * Stays the current version until a readable calls setXmlVersionByString with the version
     * found in the document.
     */
    private XMLVersion xmlVersion = XMLVersion.getCurrentVersion();

    private static XMLInputFactory createFactory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // 不解析外部实体和DTD
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
        return factory;
    }

    /**
     * 从字符串创建读取器
     *
     * @param xml xml内容
     * @return 读取器, 文档中没有任何元素时返回null
     * @throws XMLStreamException 解析错误
     */
    public static XMLableReader createXMLableReader(String xml) throws XMLStreamException {
        // A null string gives no reader instead of an exception.
        if (xml == null) {
            return null;
        }
        return createXMLableReader(new StringReader(xml));
    }

    /**
     * 从字符流创建读取器
     *
     * @param in 字符流
     * @return 读取器, 文档中没有任何元素时返回null
     * @throws XMLStreamException 解析错误
     */
    public static XMLableReader createXMLableReader(Reader in) throws XMLStreamException {
        if (in == null) {
            return null;
        }
        XMLStreamReader streamReader;
        try {
            // XMLable单独写成的一段xml(如序列化时), 其writeXML可能写出并列的多个元素(如参数的Attributes和O),
            // 这样的片段按包在一个根元素里读, 各元素作为子元素回调
            String xml = readFully(in);
            // The whole input is held in memory because it is parsed twice: once by isFragment to
            // count the top-level elements, then for real.
            streamReader = FACTORY.createXMLStreamReader(new StringReader(isFragment(xml) ? asDocument(xml) : xml));
        } catch (javax.xml.stream.XMLStreamException e) {
            throw wrap(e);
        }
        // The original Reader is kept so that close also closes it.
        XMLableReader xmlableReader = new XMLableReader(streamReader, in);
        // Input with no element at all, such as only a declaration or comments, returns null.
        return xmlableReader.toRoot() ? xmlableReader : null;
    }

    /**
     * 从配置层单独存放的一个XMLable的xml创建读取器: 其writeXML写出的元素, 一个、多个或没有, 都作为子元素回调。
     * 只有一个元素时它也可能是XMLable自己写出的外层元素, 所以先以属性状态回调, 再作为子元素回调, 其中没有读掉的子元素随后依次回调
     *
     * @param in 字符流
     * @return 读取器, 没有任何元素时返回null
     * @throws XMLStreamException 解析错误
     */
    public static XMLableReader createStoredXMLableReader(Reader in) throws XMLStreamException {
        if (in == null) {
            return null;
        }
        // The declaration is dropped first, so a declaration-only input counts as empty and a
        // wrapped fragment never holds a declaration inside an element.
        String body = withoutDeclaration(readFully(in));
        // Whitespace-only input returns null without being parsed.
        if (body.trim().length() == 0) {
            return null;
        }
        // One top-level element is parsed as is; two or more are wrapped, so the wrapper becomes
        // the root.
        boolean single = !isFragment(body);
        XMLStreamReader streamReader;
        try {
            streamReader = FACTORY.createXMLStreamReader(new StringReader(single ? body : asDocument(body)));
        } catch (javax.xml.stream.XMLStreamException e) {
            throw wrap(e);
        }
        XMLableReader xmlableReader = new XMLableReader(streamReader, in);
        // Only a single stored element gets the extra child-state callback; a wrapped fragment
        // already delivers each of its elements as a child.
        xmlableReader.rootAsChild = single;
        return xmlableReader.toRoot() ? xmlableReader : null;
    }

    /**
     * 从字节流创建读取器, 编码由xml声明决定(默认UTF-8)
     *
     * @param in 字节流
     * @return 读取器, 文档中没有任何元素时返回null
     * @throws XMLStreamException 解析错误
     */
    public static XMLableReader createXMLableReader(InputStream in) throws XMLStreamException {
        if (in == null) {
            return null;
        }
        XMLStreamReader streamReader;
        try {
            // The byte stream goes straight to the parser, so the parser picks the encoding, and
            // no fragment check or wrapping is done here.
            streamReader = FACTORY.createXMLStreamReader(in);
        } catch (javax.xml.stream.XMLStreamException e) {
            throw wrap(e);
        }
        XMLableReader xmlableReader = new XMLableReader(streamReader, null);
        return xmlableReader.toRoot() ? xmlableReader : null;
    }

    /**
     * Reads to the end of the stream; an IOException is rethrown as the project's
     * XMLStreamException, with the original exception as its cause.
     */
    private static String readFully(Reader in) throws XMLStreamException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        try {
            for (int len; (len = in.read(buf)) >= 0; ) {
                sb.append(buf, 0, len);
            }
        } catch (java.io.IOException e) {
            XMLStreamException ex = new XMLStreamException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        return sb.toString();
    }

    /**
     * 根元素之后还有元素时为片段
     */
    private static boolean isFragment(String xml) {
        // Counts element depth; for "<A/><B/>", A ends at depth 0 and sets rootClosed, then B
        // starts and the input is a fragment.
        int depth = 0;
        boolean rootClosed = false;
        try {
            XMLStreamReader scan = FACTORY.createXMLStreamReader(new StringReader(xml));
            while (scan.hasNext()) {
                int event = scan.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (rootClosed) {
                        return true;
                    }
                    depth++;
                } else if (event == XMLStreamConstants.END_ELEMENT && --depth == 0) {
                    rootClosed = true;
                }
            }
        } catch (javax.xml.stream.XMLStreamException e) {
            // 解析器不接受根元素之后的元素
            return rootClosed;
        }
        return false;
    }

    private static String asDocument(String xml) {
        // The declaration must be dropped, since it cannot appear inside the wrapper element.
        return "<" + FRAGMENT_TAG + ">" + withoutDeclaration(xml) + "</" + FRAGMENT_TAG + ">";
    }

    private static String withoutDeclaration(String xml) {
        String body = xml.trim();
        if (body.startsWith("<?xml")) {
            // Cuts everything up to and including "?>".
            body = body.substring(body.indexOf("?>") + 2);
        }
        return body;
    }

    private XMLableReader(XMLStreamReader reader, Reader source) {
        this.reader = reader;
        this.source = source;
    }

    /**
     * Converts the JDK StAX exception into the project's XMLStreamException type while keeping the
     * original as its cause.
     */
    private static XMLStreamException wrap(javax.xml.stream.XMLStreamException e) {
        XMLStreamException ex = new XMLStreamException(e.getMessage());
        ex.initCause(e);
        return ex;
    }

    /**
     * Used where the public method declares no checked exception, such as readXMLObject and
     * getElementValue.
     */
    private static RuntimeException wrapRuntime(javax.xml.stream.XMLStreamException e) {
        return new IllegalStateException(e.getMessage(), e);
    }

    /**
     * 移动到根元素
     */
    private boolean toRoot() throws XMLStreamException {
        // Skips prolog events such as comments, processing instructions and whitespace until the
        // first start tag, which becomes stack depth 1 in attribute state; false means the
        // document has no element.
        try {
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                    push();
                    state = STATE_ATTR;
                    return true;
                }
            }
        } catch (javax.xml.stream.XMLStreamException e) {
            throw wrap(e);
        }
        return false;
    }

    private void push() {
        // Attributes are copied when the element starts, keyed by local name and kept in document
        // order, so they stay readable after the parser moves on.
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        for (int i = 0, len = reader.getAttributeCount(); i < len; i++) {
            attrs.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
        }
        stack.add(new Element(reader.getLocalName(), attrs));
    }

    private Element current() {
        // Null before the root is reached and after every element has been popped.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * 用readable读取当前元素: 先回调属性, 再依次回调文本和子元素, 读到当前元素结束为止。
     *
     * @param readable 读取对象
     * @return 传入的读取对象
     */
    public <T extends XMLReadable> T readXMLObject(T readable) {
        // Nothing is read when there is no element, or when the current element has already ended,
        // so calling this again on an element that is done returns at once.
        Element element = current();
        if (element == null || element.closed) {
            return readable;
        }
        // Depth at entry; any deeper stack entry is a child or grandchild of this element.
        int depth = stack.size();
        state = STATE_ATTR;
        readable.readXML(this);
        // A single stored element gets a second callback in child state with itself as the current
        // element, so a readable that expects its outer element as a child tag still finds it. The
        // flag is cleared first so nested reads do not repeat this. The callback is skipped when
        // the attribute callback already took the value.
        if (rootAsChild) {
            rootAsChild = false;
            if (!element.closed && !element.valueRead) {
                state = STATE_CHILD;
                content = null;
                readable.readXML(this);
            }
        }
        try {
            while (!element.closed) {
                // A child callback can leave its child open, for example by reading only
                // attributes or by calling getElementValue, which leaves the child's end pending.
                // skipTo consumes the rest, so the loop only sees this element's own events.
                if (stack.size() > depth) {
                    // 回调里没读完的子元素, 跳过
                    skipTo(depth);
                    continue;
                }
                int event = nextEvent();
                switch (event) {
                    // The child is pushed before the callback, so getTagName and getAttrs describe
                    // the child; a callback can read it with a nested readXMLObject, which pops it
                    // again.
                    case XMLStreamConstants.START_ELEMENT:
                        push();
                        state = STATE_CHILD;
                        content = null;
                        readable.readXML(this);
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        // Here the stack is exactly at depth, so this end tag belongs to the
                        // element itself; pop marks it closed and the loop ends.
                        pop();
                        break;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.SPACE:
                    case XMLStreamConstants.ENTITY_REFERENCE:
                        // Adjacent text events are merged into one callback, and whitespace-only
                        // text between tags gives null and no callback.
                        String text = readText();
                        if (text != null) {
                            state = STATE_CHARACTERS;
                            content = text;
                            readable.readXML(this);
                        }
                        break;
                    case XMLStreamConstants.END_DOCUMENT:
                        // End of document also ends the loop, so truncated input cannot spin
                        // forever.
                        element.closed = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (javax.xml.stream.XMLStreamException e) {
            throw wrapRuntime(e);
        }
        // A nested readXMLObject made from inside a callback also ends here, so the outer callback
        // sees STATE_NONE after that call.
        state = STATE_NONE;
        return readable;
    }

    /**
     * 读取相邻的文本事件(中间的注释略过), 只由空白组成的格式文本不回调。
     * 读到的下一个非文本事件留给下一次nextEvent。
     */
    private String readText() throws javax.xml.stream.XMLStreamException {
        // Starts at the text event the caller has already reached; comments and processing
        // instructions inside the text are skipped, so "a<!--x-->b" gives "ab".
        StringBuilder sb = new StringBuilder();
        boolean meaningful = false;
        int event = reader.getEventType();
        while (true) {
            // CDATA counts as real content even when it is only whitespace.
            if (event == XMLStreamConstants.CDATA) {
                meaningful = true;
                sb.append(reader.getText());
            } else if (isTextEvent(event)) {
                if (!reader.isWhiteSpace()) {
                    meaningful = true;
                }
                sb.append(reader.getText());
            } else if (event != XMLStreamConstants.COMMENT && event != XMLStreamConstants.PROCESSING_INSTRUCTION) {
                // The first non-text event is left as the parser's current event and flagged, so
                // nextEvent returns it instead of skipping it.
                pending = Boolean.TRUE;
                break;
            }
            if (!reader.hasNext()) {
                break;
            }
            event = reader.next();
        }
        // For example, the newline and indent between two child tags returns null.
        return meaningful ? sb.toString() : null;
    }

    private boolean isTextEvent(int event) {
        return event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                || event == XMLStreamConstants.SPACE || event == XMLStreamConstants.ENTITY_REFERENCE;
    }

    /**
     * 不为null时, 解析器当前停留的事件还没有被处理
     */
    private Boolean pending;

    private void pendingEnd() {
        pending = Boolean.TRUE;
    }

    private void pop() {
        // Marking the element closed lets a loop that still holds it, in readXMLObject, see that
        // it has ended.
        Element element = stack.remove(stack.size() - 1);
        element.closed = true;
    }

    /**
     * 跳到指定层数, 即把更深的元素读完
     */
    private void skipTo(int depth) throws javax.xml.stream.XMLStreamException {
        // Reads events until the stack shrinks back to depth, pushing and popping so nested
        // elements are matched; a pending end event is consumed first through nextEvent.
        while (stack.size() > depth) {
            int event = nextEvent();
            if (event == XMLStreamConstants.START_ELEMENT) {
                push();
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                pop();
            } else if (event == XMLStreamConstants.END_DOCUMENT) {
                // At end of document every open element is popped, so both this loop and the
                // enclosing readXMLObject stop.
                while (!stack.isEmpty()) {
                    pop();
                }
            }
        }
    }

    /**
     * 下一个事件, 先取readText读多了的事件
     */
    private int nextEvent() throws javax.xml.stream.XMLStreamException {
        // Returns the event readText or getElementValue left unhandled without advancing the
        // parser, then clears the flag.
        if (pending != null) {
            pending = null;
            return reader.getEventType();
        }
        return reader.next();
    }

    /**
     * 当前是否处于元素属性的回调
     */
    public boolean isAttr() {
        return state == STATE_ATTR;
    }

    /**
     * 当前是否处于子元素的回调
     */
    public boolean isChildNode() {
        return state == STATE_CHILD;
    }

    /**
     * 当前是否处于文本的回调
     */
    public boolean isCharacters() {
        return state == STATE_CHARACTERS;
    }

    /**
     * 文本回调时的文本
     */
    public String getContent() {
        return state == STATE_CHARACTERS ? content : null;
    }

    /**
     * 当前元素的标签名
     */
    public String getTagName() {
        Element element = current();
        return element == null ? null : element.name;
    }

    /**
     * 当前元素的层数, 根元素为1
     */
    public int getDeep() {
        // For a wrapped fragment the synthetic root is depth 1, so the fragment's own elements
        // start at 2.
        return stack.size();
    }

    /**
     * 读取当前元素的文本内容(子元素中的文本一并读入), 读完后当前元素即结束。
     * 文本回调时返回该段文本。
     *
     * @return 文本, 元素没有文本时返回null
     */
    public String getElementValue() {
        // In a characters callback the text has already been read, so it is returned as is.
        if (state == STATE_CHARACTERS) {
            return content;
        }
        Element element = current();
        // After an earlier read the cached value is returned again; an element that is already
        // closed gives its stored value, which stays null if it was never read.
        if (element == null || element.closed || element.valueRead) {
            return element == null ? null : element.value;
        }
        int depth = stack.size();
        StringBuilder sb = new StringBuilder();
        try {
            // Reads to the element's own end tag and joins the text of any nested elements; for
            // "<A>x<B>y</B>z</A>", the result is "xyz".
            while (stack.size() >= depth) {
                int event = nextEvent();
                switch (event) {
                    case XMLStreamConstants.START_ELEMENT:
                        push();
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        // The element stays on the stack with its end tag pending, so
                        // readXMLObject's pop still closes it in order; empty content such as
                        // "<A/>" gives null.
                        if (stack.size() == depth) {
                            // 当前元素结束, 但保留在栈中交给readXMLObject弹出
                            pendingEnd();
                            element.valueRead = true;
                            element.value = sb.length() == 0 ? null : sb.toString();
                            return element.value;
                        }
                        pop();
                        break;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.SPACE:
                    case XMLStreamConstants.ENTITY_REFERENCE:
                        // Unlike readText, whitespace is kept here, so the value is exactly the
                        // text between the tags.
                        sb.append(reader.getText());
                        break;
                    case XMLStreamConstants.END_DOCUMENT:
                        // At end of document, whatever was collected is stored and returned.
                        element.valueRead = true;
                        element.value = sb.length() == 0 ? null : sb.toString();
                        return element.value;
                    default:
                        break;
                }
            }
        } catch (javax.xml.stream.XMLStreamException e) {
            throw wrapRuntime(e);
        }
        return sb.toString();
    }

    /**
     * 当前元素的全部属性, 按文档中的顺序
     */
    public Map<String, String> getAttrs() {
        Element element = current();
        // A copy is returned, so changes by the caller do not touch the reader's state; with no
        // element it is an empty map.
        return element == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(element.attrs);
    }

    public String getAttrAsString(String name, String defaultValue) {
        Element element = current();
        if (element == null) {
            return defaultValue;
        }
        String value = element.attrs.get(name);
        // Only a missing attribute uses the default; an attribute that is present but empty
        // returns "".
        return value == null ? defaultValue : value;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // A value that is not an integer is tried as a double and truncated: "12.7" gives 12,
            // "1e3" gives 1000, and "abc" gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException ignore) {
                return defaultValue;
            }
        }
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Same fallback as getAttrAsInt: "3.9" gives 3, and text that is not a number gives
            // the default.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException ignore) {
                return defaultValue;
            }
        }
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // The value is trimmed first; text that does not parse gives the default.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        // Case-insensitive; any value other than "true" or "false", such as "yes", gives the
        // default.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * 颜色按RGB整数(含透明度)存放, 也接受#RRGGBB写法
     */
    public Color getAttrAsColor(String name, Color defaultValue) {
        String value = getAttrAsString(name, null);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        try {
            // Hex forms go through Color.decode, which always returns an opaque color; "#FF0000"
            // is opaque red.
            if (value.startsWith("#") || value.startsWith("0x") || value.startsWith("0X")) {
                return Color.decode(value);
            }
            // The value is parsed as a long and then cast, so unsigned ARGB values fit:
            // "4278190080" becomes -16777216, opaque black. The top byte is alpha, so "255" is
            // blue with alpha 0.
            return new Color((int) Long.parseLong(value), true);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 根据class属性得到类
     */
    public Class<?> getAttrAsClass() throws ClassNotFoundException {
        return getAttrAsClass("class", null);
    }

    /**
     * 根据class属性得到类, 类名先经parser转换
     */
    public Class<?> getAttrAsClass(ClassNameParser parser) throws ClassNotFoundException {
        return getAttrAsClass("class", parser);
    }

    /**
     * 根据指定属性得到类
     */
    public Class<?> getAttrAsClass(String attrName) throws ClassNotFoundException {
        return getAttrAsClass(attrName, null);
    }

    /**
     * 根据指定属性得到类, 类名先经parser转换
     *
     * @param attrName 属性名
     * @param parser   类名转换, 可为null
     * @return 类
     * @throws ClassNotFoundException 找不到类
     */
    public Class<?> getAttrAsClass(String attrName, ClassNameParser parser) throws ClassNotFoundException {
        String className = getAttrAsString(attrName, null);
        // The parser gets the raw attribute value, which may be null, before the null check, so
        // only its result decides whether a class name exists.
        if (parser != null) {
            className = parser.parse(className);
        }
        if (className == null) {
            throw new ClassNotFoundException("No class name in attribute " + attrName);
        }
        // The context class loader is tried first and the class is initialized; if there is no
        // loader, or the class is not found there, the lookup goes to XMLReadHelper.DEFAULT.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException ignore) {
                // 交给默认的方式
            }
        }
        return XMLReadHelper.DEFAULT.getAttrAsClass(this, className);
    }

    public XMLVersion getXMLVersion() {
        return xmlVersion;
    }

    /**
     * 由文档中记录的版本字符串设置版本
     */
    public void setXmlVersionByString(String version) {
        // A version string that cannot be parsed keeps the reader at the current version rather
        // than failing.
        this.xmlVersion = XMLVersion.fromString(version);
    }

    /**
     * 关闭读取器
     */
    public void close() throws XMLStreamException {
        try {
            // Closing the StAX reader does not close its input, so the Reader kept at creation is
            // closed separately, and an error while closing it is ignored.
            reader.close();
        } catch (javax.xml.stream.XMLStreamException e) {
            throw wrap(e);
        }
        if (source != null) {
            try {
                source.close();
            } catch (java.io.IOException ignore) {
                // 关闭失败不影响结果
            }
        }
    }

    /**
     * One open element: its name, a snapshot of its attributes, whether it has ended, and the text
     * that getElementValue cached for it.
     */
    private static class Element {
        private final String name;
        private final Map<String, String> attrs;
        private boolean closed;
        private boolean valueRead;
        private String value;

        Element(String name, Map<String, String> attrs) {
            this.name = name;
            this.attrs = attrs;
        }
    }
}
