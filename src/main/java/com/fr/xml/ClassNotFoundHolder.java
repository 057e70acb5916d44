/*
 * Stands in for an XML node whose class could not be resolved, keeping its attributes and nested
 * nodes so they are written back unchanged. On reading, the node's attributes are stored in attrs
 * with the class name recorded under oriClass. If oriClass is already present, that class is
 * instantiated, and on success it becomes the target that handles all later reads and writes in
 * place of the holder. Child elements are captured recursively as PluginXmlHolder trees in
 * xmlTags. clone, equals and hashCode all cover xmlTags, attrs and target.
 */
package com.fr.xml;

import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 找不到节点对应的具体类时，用这个类保存原来的节点（属性、子节点和节点值），
 * 这样写回xml时不会丢失属性。
 * <p>
 * 修改这个类时，注意同时修改readXML，writeXML，equals和clone。
 */
public class ClassNotFoundHolder<T extends XMLable> implements ParentNodeProvider, Cloneable, XMLable {
    private static final long serialVersionUID = 346184686702327811L;
    private static final String CLASS_TAG = "class";
    private static final String ORI_CLASS_TAG = "oriClass";
    /**
     * Top-level captured child nodes in document order, each holding its own subtree.
     */
    private List<PluginXmlHolder> xmlTags = new ArrayList<PluginXmlHolder>();

    /**
     * 保存属性值，并记录下原始class名字
     */
    private Map<String, String> attrs;

    /**
     * 读取属性后需要从attrs中去掉的属性名
     */
    private Set<String> excludeAttrNames = new HashSet<String>() {{
        // The class attribute is always dropped, since its value is kept under oriClass instead.
        // Further names come from the constructor.
        add(CLASS_TAG);
    }};


    public ClassNotFoundHolder() {

    }

    public ClassNotFoundHolder(String[] excludeAttrNames) {
        // These names are added to the default set, so class stays excluded.
        this.excludeAttrNames.addAll(Arrays.asList(excludeAttrNames));
    }

    /**
     * 添加一条子节点
     *
     * @param child 子节点
     */
    @Override
    public void addChild(PluginXmlHolder child) {
        xmlTags.add(child);
    }


    /**
     * 获取xmlTag标签集合
     *
     * @return List
     */
    public List<PluginXmlHolder> getXmlTags() {
        return this.xmlTags;
    }

    /**
     * 返回oriClass属性的名字
     */
    public String getOriClzName() {
        // Throws NullPointerException until readAttrs has run, because attrs is set only there.
        return this.attrs.get(ORI_CLASS_TAG);
    }


    public T getTarget(T label) {
        // Returns the given fallback when no class was instantiated.
        return this.target == null ? label : this.target;
    }


    /**
     * 递归读取节点及其所有子节点
     *
     * @param reader 流读取设计类
     * @param lastTag ParentNodeProvider
     */
    private void readXmlRecursion(XMLableReader reader, ParentNodeProvider lastTag) {
        String tagName = reader.getTagName();
        final PluginXmlHolder xmlHolder = new PluginXmlHolder(tagName, reader.getAttrs());
        final PluginXmlHolder currentHolder = xmlHolder;
        // The holder is attached to its parent before its own children are read, so the tree keeps
        // document order.
        lastTag.addChild(currentHolder);
        // The reader calls back for each child node and text. A child node recurses with this
        // holder as its parent.
        reader.readXMLObject(
                new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            readXmlRecursion(reader, currentHolder);
                        }

                        if (reader.isCharacters()) {
                            String val = reader.getContent();

                            // Only non-null text is kept. A later text callback overwrites an
                            // earlier one.
                            if (val != null) {
                                currentHolder.setElementVal(val);
                            }

                        }
                    }
                }
        );


    }


    @Override
    public void readXML(XMLableReader reader) {
        // 已经找到了具体的class，则交给具体的对象处理。
        if (target != null) {
            target.readXML(reader);
            return;
        }
        // Child elements are captured as holders, and any other callback is taken as the element's
        // own attributes.
        if (reader.isChildNode()) {
            readXmlRecursion(reader, this);
        } else {
            readAttrs(reader);
        }
    }

    /**
     * 读取属性值
     *
     * @param reader 流读取设计类
     */
    protected void readAttrs(XMLableReader reader) {
        // oriClass is present when the node was written back by a holder earlier, because writeXML
        // emits it, so the real class is tried again.
        String clzName = reader.getAttrAsString(ORI_CLASS_TAG, null);

        if (clzName != null) {
            // 已经记录过oriClass属性，尝试实例化原始类
            target = newInstanceTarget(reader, clzName);
        } else {
            // Otherwise the class attribute supplies the name to record.
            clzName = reader.getAttrAsString(CLASS_TAG, null);
        }

        //对于xml中的数据 总要保存下来..
        attrs = reader.getAttrs();
        // For example, class="a.B" is kept as oriClass="a.B", and class is then removed below, so
        // writing back emits oriClass instead. If neither attribute exists, the stored value is
        // null.
        attrs.put(ORI_CLASS_TAG, clzName);


        // This runs after the put, so excluded names never reach writeXML.
        for (String removedName : excludeAttrNames) {
            attrs.remove(removedName);
        }
    }

    /**
     * 实例化className类
     *
     * @param reader    流读取设计类
     * @param className 类名
     * @return XMLable
     */
    public <T extends XMLable> T newInstanceTarget(XMLableReader reader, String className) {

        // A failure to load, instantiate or read, or a class that is not XMLable or carries
        // ErrorMarker, yields null. The holder then keeps the raw node.
        try {
            Class<?> clz = StableUtils.classForName(className);

            if (!XMLable.class.isAssignableFrom(clz) || clz.isAnnotationPresent(ErrorMarker.class)) {
                return null;
            }

            XMLable markAttr = (XMLable) clz.newInstance();

            if (markAttr == null) {
                return null;
            }

            // The new instance reads from the reader as it stands while this node's attributes are
            // being read.
            markAttr.readXML(reader);

            return (T) markAttr;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Marked transient, so Java serialization leaves it out.
     */
    private transient T target;

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (target != null) {
            target.writeXML(writer);
            return;
        }

            // Without a target, the saved attributes, including oriClass, are written onto the
            // current element, followed by each captured subtree. This throws if attributes were
            // never read.
            for (String key : attrs.keySet()) {
                writer.attr(key, attrs.get(key));
            }

            for (PluginXmlHolder xmlHolder : xmlTags) {
                xmlHolder.writeXML(writer);
            }

    }

    @Override
    public ClassNotFoundHolder clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the list, map and target are each replaced
        // below, while excludeAttrNames stays shared with the original.
        ClassNotFoundHolder clone = (ClassNotFoundHolder) super.clone();

        clone.xmlTags = new ArrayList<PluginXmlHolder>();

        for (PluginXmlHolder child : xmlTags) {
            // Each child is cloned, but PluginXmlHolder.clone shares its own child objects, so
            // deeper levels remain shared.
            clone.xmlTags.add(child.clone());
        }

        if (attrs != null) {
            clone.attrs = new HashMap(this.attrs);
        }

        if (target != null) {
             clone.target = (T) target.clone();
        }

        return clone;
    }


    @Override
    public boolean equals(Object obj) {
        // Two holders are equal only when their child trees, saved attributes and target all
        // match. excludeAttrNames is not compared.
        return obj instanceof ClassNotFoundHolder &&
                AssistUtils.equals(this.xmlTags, ((ClassNotFoundHolder) obj).xmlTags) &&
                AssistUtils.equals(this.attrs, ((ClassNotFoundHolder) obj).attrs)&&
                AssistUtils.equals(this.target, ((ClassNotFoundHolder) obj).target);
    }


    @Override
    public int hashCode() {
        // Uses the same three fields as equals.
        return AssistUtils.hashCode(xmlTags, attrs, target);
    }

}
