/*
 * Persists one email send attempt as a row of fine_record_email: receiver, address, sending
 * account, body, success flag and failure detail, plus the creation time from the base class.
 * build fills in the send outcome, and withSessionID can then add the template path and page title
 * of a live session, returning the same object so the calls chain. ip stays null unless its setter
 * is called. The public no-argument constructor and the setters serve the persistence layer.
 */
package com.fr.log.message;

import com.fr.stable.web.SessionProvider;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;
import com.fr.web.core.SessionPoolManager;

/**
 * 记录邮件发送信息
 */
@Entity
@Table(name = "fine_record_email")
public class EmailMessage extends AbstractMessage {

    private static final String COLUMN_RESULT = "result";
    private static final String COLUMN_RECEIVER = "receiver";
    private static final String COLUMN_MAIL = "mail";
    private static final String COLUMN_DISPLAY_NAME = "displayName";
    private static final String COLUMN_IP = "ip";
    private static final String COLUMN_TNAME = "tname";
    private static final String COLUMN_DETAIL = "detail";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_USERNAME = "username";

    @Column(name = COLUMN_RESULT)
    private Boolean result;

    @Column(name = COLUMN_RECEIVER)
    private String receiver;

    @Column(name = COLUMN_MAIL)
    private String mail;

    @Column(name = COLUMN_DISPLAY_NAME)
    private String displayName;

    @Column(name = COLUMN_IP)
    private String ip;

    @Column(name = COLUMN_TNAME)
    private String tname;

    /**
     * The body and the failure detail are declared with length 65536, while the other string
     * columns keep the provider's default length.
     */
    @Column(name = COLUMN_DETAIL, length = 65536)
    private String detail;

    @Column(name = COLUMN_CONTENT, length = 65536)
    private String content;

    @Column(name = COLUMN_USERNAME)
    private String username;

    /**
     * No-argument constructor for the persistence provider.
     */
    public EmailMessage() {
    }

    /**
     * Leaves tname, displayName and ip null. The boxed result can never be null on this path,
     * since it comes from a primitive.
     */
    private EmailMessage(String receiver, String mail, String username, String content, boolean result, String detail) {
        this.receiver = receiver;
        this.mail = mail;
        this.username = username;
        this.content = content;
        this.result = result;
        this.detail = detail;
    }

    /**
     * 创建一条邮件记录
     *
     * @param receiver 收件人
     * @param mail     收件地址
     * @param username 发送邮件所用的账号
     * @param content  邮件内容
     * @param result   是否发送成功
     * @param detail   失败原因，成功时为空
     * @return 邮件记录
     */
    public static EmailMessage build(String receiver, String mail, String username, String content, boolean result, String detail) {
        return new EmailMessage(receiver, mail, username, content, result, detail);
    }

    /**
     * 用触发发送的会话补充模板名和显示名，会话不存在时保持不变
     *
     * @param sessionID 会话id
     * @return 当前记录
     */
    public EmailMessage withSessionID(String sessionID) {
        // A null or empty id returns the record unchanged without touching the session pool.
        if (sessionID == null || sessionID.length() == 0) {
            return this;
        }
        // When the lookup gives no session, tname and displayName keep whatever they already held.
        SessionProvider session = SessionPoolManager.getSessionIDInfor(sessionID, SessionProvider.class);
        if (session != null) {
            // tname takes the session's relative path and displayName its web title, so the record
            // shows which page sent the mail.
            this.tname = session.getRelativePath();
            this.displayName = session.getWebTitle();
        }
        return this;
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

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
