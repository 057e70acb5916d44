/*
 * Collects the attributes and inline styles of one element through chainable setters, each of
 * which ignores a null key and removes the entry when given a null value. toString writes the
 * attributes in insertion order, then joins all styles into a single style attribute. Each
 * attribute value and the joined style text pass through StableUtils.replaceScript4Xss.
 */
package com.fr.stable.html;

import com.fr.stable.StableUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个HTML标签，可以链式地设置属性和样式，toString得到标签的HTML文本。
 */
public class Tag {

    private final String name;
    /**
     * A LinkedHashMap keeps the order of first insertion, so setting an existing key again updates
     * its value without moving it in the output.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, String> styles = new LinkedHashMap<String, String>();

    /**
     * @param name 标签名，例如"img"
     */
    public Tag(String name) {
        this.name = name;
    }

    /**
     * 设置一个样式，值为null时移除该样式
     *
     * @param key   样式名，例如"width"
     * @param value 样式值，例如"80px"
     * @return 当前标签
     */
    public Tag css(String key, String value) {
        if (key != null) {
            if (value == null) {
                styles.remove(key);
            } else {
                styles.put(key, value);
            }
        }
        return this;
    }

    /**
     * 设置一个属性，值为null时移除该属性
     *
     * @param key   属性名
     * @param value 属性值
     * @return 当前标签
     */
    public Tag attr(String key, String value) {
        if (key != null) {
            if (value == null) {
                attributes.remove(key);
            } else {
                attributes.put(key, value);
            }
        }
        return this;
    }

    /**
     * @param key 属性名
     * @return 属性值，没有时为null
     */
    public String getAttr(String key) {
        return attributes.get(key);
    }

    /**
     * @return 标签的HTML文本，例如 &lt;img src="a.png" style="width:80px;"&gt;&lt;/img&gt;
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(name);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            sb.append(' ').append(entry.getKey()).append("=\"").append(StableUtils.replaceScript4Xss(entry.getValue())).append('"');
        }
        // An empty style map writes no style attribute at all, rather than style="".
        if (!styles.isEmpty()) {
            StringBuilder style = new StringBuilder();
            for (Map.Entry<String, String> entry : styles.entrySet()) {
                // Each style becomes key:value; so css("width","80px").css("height","20px") yields
                // width:80px;height:20px; before escaping.
                style.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }
            sb.append(" style=\"").append(StableUtils.replaceScript4Xss(style.toString())).append('"');
        }
        // The closing tag is always written, even for elements such as img that HTML treats as
        // void.
        sb.append("></").append(name).append('>');
        return sb.toString();
    }
}
