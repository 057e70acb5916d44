package com.fr.base;

/**
 * 公式, 内容形如 =SUM(A1:A3)
 */
public class Formula extends BaseFormula {

    private static final long serialVersionUID = -6446582212478530462L;

    public Formula() {
        this("");
    }

    /**
     * @param content 公式内容, 开头的等号可有可无
     */
    public Formula(String content) {
        // Null content is stored as an empty string.
        setContent(content == null ? "" : content);
    }
}
