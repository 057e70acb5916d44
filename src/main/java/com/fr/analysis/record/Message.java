package com.fr.analysis.record;

public abstract class Message {

    public static final String MARK = "$#$";

    /**
     * 这条message要记到哪里
     */
    protected abstract RecordPurpose purpose();

    /**
     * 分类
     */
    protected abstract String category();

    /**
     * 奇数为key（前缀），偶数为value（实际内容）
     */
    protected abstract String[] keyValuePairs();

    /**
     * Joins the pairs with MARK and throws RecorderException for a null or odd-length array.
     */
    final String content() {
        return Recorders.arrayToString(keyValuePairs(), Message.MARK);
    }
}
