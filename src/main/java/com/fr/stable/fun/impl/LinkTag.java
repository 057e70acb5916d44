/*
 * Builds the HTML text of a link element. toTag writes rel, type and href in that order and leaves
 * out any that is null, so new LinkTag("a.css", null, null) gives <link href="a.css"/>.
 */
package com.fr.stable.fun.impl;

/**
 * 页面中的样式链接标签
 */
public class LinkTag {

    private String href;
    private String rel = "stylesheet";
    private String type = "text/css";

    public LinkTag(String href) {
        this.href = href;
    }

    public LinkTag(String href, String rel, String type) {
        this.href = href;
        this.rel = rel;
        this.type = type;
    }

    /**
     * 生成标签文本
     *
     * @return 标签
     */
    public String toTag() {
        StringBuilder sb = new StringBuilder("<link");
        appendAttr(sb, "rel", rel);
        appendAttr(sb, "type", type);
        appendAttr(sb, "href", href);
        return sb.append("/>").toString();
    }

    /**
     * This is package-visible so that ScriptTag can reuse it. Ampersands are replaced first so the
     * entities added by the later replacements are not escaped again, which turns a"b&c into
     * a&quot;b&amp;c.
     */
    static void appendAttr(StringBuilder sb, String name, String value) {
        if (value == null) {
            return;
        }
        sb.append(' ').append(name).append("=\"")
                .append(value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                .append('"');
    }

    @Override
    public String toString() {
        return toTag();
    }
}
