package com.fr.stable.web.referrer;

/**
 * 用于标识某个session的来源地址,
 * 该类虽然仅表示某个单一地址,但可用于获取整个运营过程中,
 * 登入系统用户的数据入口,以便日后进行分析对比.
 * 某个session,只对应单一的referrer,但同一个地址,可以存在多个session.
 */
public interface SessionReferrer {
    /**
     * referrer的类别,该值与它所对应的具体类的关系是固定的,
     * 当外部需要识别当前类的具体细节时,可以直接通过该值进行判断,
     * 而不必通过instanceOf等方式,降低软件设计的耦合度.
     *
     * @return referrer的类别
     */
    String getType();

    /**
     * referrer的内容
     *
     * @return referrer的内容
     */
    String getDetail();

    /**
     * 设置referrer的内容
     *
     * @param detail referrer的内容
     */
    void setDetail(String detail);
}
