/*
 * Declares the contract for a mail sender: server settings as strings, a validity check, a test
 * mail, overloaded send methods and a reset of cached session properties. Implementations also
 * provide JSON and XML forms through the extended interfaces. EMPTY is a no-op implementation: its
 * getters return empty strings, its setters ignore input, its sends neither send nor throw, and it
 * reports the configuration as invalid.
 */
package com.fr.base;

import com.fr.json.JSON;
import com.fr.json.JSONCreator;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.stable.email.EmailAttachmentProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Locale;

import javax.mail.MessagingException;

/**
 * Extends JSONCreator and XMLable, so every implementation must also supply createJSON, readXML,
 * writeXML and clone, as EMPTY does.
 */
public interface EmailManagerProvider extends JSONCreator, XMLable {

    /**
     * A shared stateless instance, so callers can hold it in place of a real sender.
     */
    EmailManagerProvider EMPTY = new EmailManagerProvider() {

        @Override
        public String getPort() {
            // An empty string rather than null, so callers can use the result directly.
            return "";
        }

        @Override
        public void setPort(String port) {
        }

        @Override
        public String getEncryptionMethod() {
            return "";
        }

        @Override
        public void setEncryptionMethod(String encryptionMethod) {
        }

        @Override
        public String getMailHost() {
            return "";
        }

        @Override
        public void setMailHost(String mailHost) {

        }

        @Override
        public String getUser() {
            return "";
        }

        @Override
        public void setUser(String user) {

        }

        @Override
        public String getPassword() {
            return "";
        }

        @Override
        public void setPassword(String password) {

        }

        @Override
        public String getFromEmailAddress() {
            return "";
        }

        @Override
        public void setFromEmailAddress(String from) {

        }

        @Override
        public boolean isEmailConfigValid() {
            // Always false, so callers that check validity before sending skip it.
            return false;
        }

        // Does nothing and throws nothing, so the caller gets no sign that no mail went out.
        @Override
        public void sendTestMail(String targetAddress, Locale locale) throws MessagingException {

        }

        // Like every send in this instance, this returns at once without sending or recording.
        @Override
        public void send(String targetAddress, String subject, String mailBody) throws MessagingException {

        }

        @Override
        public void send(String targetAddress, String subject, String mailBody, String charset) throws MessagingException {

        }

        @Override
        public void send(String targetAddress, String carbonCopyAddresses, String blindCopyAddresses, String subject, String mailBody, EmailAttachmentProvider[] file) throws MessagingException {

        }

        @Override
        public void send(String targetAddress, String carbonCopyAddresses, String blindCopyAddresses, String fromEmail, String subject, String mailBody, EmailAttachmentProvider[] file, EmailAttachmentProvider[] imgFile) throws MessagingException {

        }

        @Override
        public void send(String targetAddress, String carbonCopyAddresses, String blindCopyAddresses, String fromEmail, String subject, String mailBody, EmailAttachmentProvider[] file, EmailAttachmentProvider[] imgFile, String recordExternalSessionID) throws MessagingException {

        }

        @Override
        public void send(String targetAddress, String carbonCopyAddresses, String blindCopyAddresses, String fromEmail, String subject, String mailBody, EmailAttachment[] file, EmailAttachment[] imgFile, String recordExternalSessionID) throws MessagingException {

        }

        @Override
        public void send(String targetAddress, String carbonCopyAddresses, String blindCopyAddresses, String fromEmail, String subject, String mailBody, EmailAttachment[] file, String mailBodyCharset, EmailAttachment[] imgFile, String recordExternalSessionID) throws MessagingException {

        }

        @Override
        public void resetMailProperties() {

        }

        @Override
        public JSONObject createJSON() throws Exception {
            // Returns an empty JSON object rather than null.
            return JSONFactory.createJSON(JSON.OBJECT);
        }

        @Override
        public void readXML(XMLableReader reader) {

        }

        @Override
        public void writeXML(XMLPrintWriter writer) {

        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Returns itself, so only one EMPTY instance exists.
            return this;
        }
    };

    /**
     * The port is kept as text. EmailManager passes it unchanged into the SMTP properties.
     */
    String getPort();

    void setPort(String port);

    /**
     * EmailManager's default processor recognizes TLS and SSL, ignoring case. Any other value adds
     * no encryption properties.
     */
    String getEncryptionMethod();

    void setEncryptionMethod(String encryption);

    /**
     * 得到获取邮件的邮箱主机.
     *
     * @return 主机地址.
     */
    String getMailHost();


    /**
     * In EmailManager, changes to the setters take effect for new sessions only after
     * resetMailProperties.
     */
    void setMailHost(String mailHost);

    /**
     * In EmailManager, the user is also the encoded sender display name and the login for the
     * fallback connection.
     */
    String getUser();

    void setUser(String user);

    /**
     * In EmailManager, a non-empty password turns on SMTP authentication, and XML stores it
     * through CodeUtils.passwordEncode.
     */
    String getPassword();

    void setPassword(String password);

    /**
     * In EmailManager, this address is used when a send gives no sender.
     */
    String getFromEmailAddress();

    void setFromEmailAddress(String from);

    /**
     * 判断邮箱配置是否有效.
     *
     * @return 有效则返回true, 否则返回false.
     */
    boolean isEmailConfigValid();

    /**
     * In EmailManager, the body text is localized for the given locale.
     */
    void sendTestMail(String targetAddress, Locale locale) throws MessagingException;

    /**
     * In EmailManager, this is the shortest path: no CC, BCC or attachments, and the result is
     * recorded.
     */
    void send(String targetAddress, String subject, String mailBody) throws MessagingException;

    /**
     * In EmailManager, the charset must include its "charset=" prefix, since it is appended after
     * "text/html;".
     */
    void send(String targetAddress, String subject, String mailBody, String charset) throws MessagingException;

    /**
     * In EmailManager, addresses are separated by semicolons, and blank CC or BCC text sets no
     * header.
     */
    void send(String targetAddress,
              String carbonCopyAddresses,
              String blindCopyAddresses,
              String subject,
              String mailBody,
              EmailAttachmentProvider file[]) throws MessagingException;

    /**
     * 推送邮件.
     *
     * @param recipientText        目标邮箱地址字符串（中间以;隔开）
     * @param carbonCopyAddresses  抄送邮箱地址字符串（中间以;隔开）
     * @param blindCopyAddresses   隐藏邮箱地址字符串（中间以;隔开）
     * @param fromEmail            发送方邮箱地址
     * @param subject              主题.
     * @param mailBody             内容.
     * @param file                 附件.
     * @param inlineAttach         图片附件
     */
    void send(String recipientText,
              String carbonCopyAddresses,
              String blindCopyAddresses,
              String fromEmail,
              String subject,
              String mailBody,
              EmailAttachmentProvider file[],
              EmailAttachmentProvider inlineAttach[]) throws MessagingException;

    /**
     * 推送邮件.
     *
     * @param recipientText           目标邮箱地址字符串（中间以;隔开）
     * @param carbonCopyAddresses     抄送邮箱地址字符串（中间以;隔开）
     * @param blindCopyAddresses      隐藏邮箱地址字符串（中间以;隔开）
     * @param fromEmail               发送方邮箱地址
     * @param subject                 主题.
     * @param mailBody                内容.
     * @param file                    附件.
     * @param inlineAttach            图片附件
     * @param recordExternalSessionID 记录邮件发送的事件ID
     */
    void send(String recipientText,
              String carbonCopyAddresses,
              String blindCopyAddresses,
              String fromEmail,
              String subject,
              String mailBody,
              EmailAttachmentProvider[] file,
              EmailAttachmentProvider[] inlineAttach,
              String recordExternalSessionID) throws MessagingException;

    /**
     * 推送邮件.
     *
     * @param recipientText           目标邮箱地址字符串（中间以;隔开）
     * @param carbonCopyAddresses     抄送邮箱地址字符串（中间以;隔开）
     * @param blindCopyAddresses      隐藏邮箱地址字符串（中间以;隔开）
     * @param fromEmail               发送方邮箱地址
     * @param subject                 主题.
     * @param mailBody                内容.
     * @param file                    附件.
     * @param inlineAttach            图片附件
     * @param recordExternalSessionID 记录邮件发送的事件ID
     */
    void send(String recipientText,
              String carbonCopyAddresses,
              String blindCopyAddresses,
              String fromEmail,
              String subject,
              String mailBody,
              EmailAttachment[] file,
              EmailAttachment[] inlineAttach,
              String recordExternalSessionID) throws MessagingException;

    /**
     * 推送邮件.
     *
     * @param recipientText           目标邮箱地址字符串（中间以;隔开）
     * @param carbonCopyAddresses     抄送邮箱地址字符串（中间以;隔开）
     * @param blindCopyAddresses      隐藏邮箱地址字符串（中间以;隔开）
     * @param fromEmail               发送方邮箱地址
     * @param subject                 主题.
     * @param mailBody                内容.
     * @param file                    附件.
     * @param mailBodyCharset         内容的字符集.
     * @param inlineAttach            图片附件
     * @param recordExternalSessionID 记录邮件发送的事件ID
     */
    void send(String recipientText,
              String carbonCopyAddresses,
              String blindCopyAddresses,
              String fromEmail,
              String subject,
              String mailBody,
              EmailAttachment[] file,
              String mailBodyCharset,
              EmailAttachment[] inlineAttach,
              String recordExternalSessionID) throws MessagingException;

    /***
     * 重置，让构造properties重新再构造一遍
     */
    void resetMailProperties();
}
