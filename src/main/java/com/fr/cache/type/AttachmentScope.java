package com.fr.cache.type;

/**
 * 附件的作用范围
 * The value names the folder under the attachment repository the file goes to, and starts its
 * file name. Query, session and default attachments are temporary and deleted in bulk; holder
 * attachments are kept.
 */
public enum AttachmentScope {

    /**
     * 默认
     */
    DEFAULT("default"),

    /**
     * 持久保留
     */
    HOLDER("holder"),

    /**
     * 一次查询内
     */
    QUERY("query"),

    /**
     * 一个会话内
     */
    SESSION("session");

    /**
     * Used as the folder name and the file-name prefix, so a changed value no longer matches files
     * already written.
     */
    private final String value;

    AttachmentScope(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
