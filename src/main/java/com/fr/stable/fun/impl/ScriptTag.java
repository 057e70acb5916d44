/*
 * Builds the HTML text of a script element. The type and src attributes go through LinkTag's
 * attribute escaping and are left out when null, while content is placed between the tags without
 * any escaping.
 */
package com.fr.stable.fun.impl;

/**
 * 页面中的脚本标签, 引用脚本文件或直接包含脚本
 */
public class ScriptTag {

    private String src;
    private String content;
    private String type = "text/javascript";

    /**
     * 引用脚本文件
     *
     * @param src 脚本地址
     */
    public ScriptTag(String src) {
        this.src = src;
    }

    /**
     * @param src     脚本地址, 可为null
     * @param content 脚本内容, 可为null
     */
    public ScriptTag(String src, String content) {
        this.src = src;
        this.content = content;
    }

    /**
     * 生成标签文本
     *
     * @return 标签
     */
    public String toTag() {
        StringBuilder sb = new StringBuilder("<script");
        LinkTag.appendAttr(sb, "type", type);
        LinkTag.appendAttr(sb, "src", src);
        sb.append('>');
        // Without content the element is still closed, so new ScriptTag("a.js") gives <script
        // type="text/javascript" src="a.js"></script>.
        if (content != null) {
            sb.append(content);
        }
        return sb.append("</script>").toString();
    }

    @Override
    public String toString() {
        return toTag();
    }
}
