/*
 * Persists one SMS send attempt as a row of fine_record_sms with the receiving user name, mobile
 * number, content, success flag and detail, plus the creation time from the base class. build sets
 * everything except sender, which stays null until setSender is called. The no-argument
 * constructor and the setters serve the persistence layer.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;

/**
 * 记录短信发送信息
 */
@Entity
@Table(name = "fine_record_sms")
public class SMSMessage extends AbstractMessage {

    private static final String COLUMN_RESULT = "result";
    private static final String COLUMN_RECEIVER = "receiver";
    private static final String COLUMN_SENDER = "sender";
    private static final String COLUMN_MOBILE = "mobile";
    private static final String COLUMN_DETAIL = "detail";
    private static final String COLUMN_CONTENT = "content";

    @Column(name = COLUMN_RESULT)
    private Boolean result;

    @Column(name = COLUMN_RECEIVER)
    private String receiver;

    @Column(name = COLUMN_SENDER)
    private String sender;

    @Column(name = COLUMN_MOBILE)
    private String mobile;

    /**
     * Detail and content are declared with length 65536, while the other columns keep the default
     * length.
     */
    @Column(name = COLUMN_DETAIL, length = 65536)
    private String detail;

    @Column(name = COLUMN_CONTENT, length = 65536)
    private String content;

    /**
     * No-argument constructor for the persistence provider.
     */
    public SMSMessage() {
    }

    /**
     * result is boxed from a primitive, so records made by build always have a non-null result;
     * only the no-argument constructor leaves it null.
     */
    private SMSMessage(String receiver, String mobile, String content, boolean result, String detail) {
        this.receiver = receiver;
        this.mobile = mobile;
        this.content = content;
        this.result = result;
        this.detail = detail;
    }

    /**
     * 创建一条短信记录
     *
     * @param receiver 接收短信的用户名
     * @param mobile   接收短信的手机号
     * @param content  短信内容（模板参数）
     * @param result   是否发送成功
     * @param detail   服务返回的说明或失败原因
     * @return 短信记录
     */
    public static SMSMessage build(String receiver, String mobile, String content, boolean result, String detail) {
        // The arguments run receiver, mobile, content, result, detail. Swapping receiver and
        // mobile still compiles, because both are strings.
        return new SMSMessage(receiver, mobile, content, result, detail);
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
