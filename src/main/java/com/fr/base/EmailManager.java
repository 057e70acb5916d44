/*
 * Sends email over SMTP through JavaMail, or hands it to plugin-registered email service
 * providers, and exposes mail server settings that are all stored in EmailServerConfig. Every
 * public send overload ends in the nine-argument send that takes a body charset, and all of them
 * except that one pass through sendWithRecord, which records success or failure. That send builds
 * the MIME message itself in sendEmail when no provider is registered, and otherwise passes the
 * mail to each provider that accepts the recipients. sendEmail reads session properties that are
 * cached in mailProperties until resetMailProperties clears them. A plugin EmailProcessor, when
 * present, supplies those properties, the text encoding and the address charset.
 */
package com.fr.base;

import com.fr.config.EmailServerConfig;
import com.fr.config.utils.UniqueKey;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.EmailMessage;
import com.fr.plugin.injectable.PluginModule;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.record.analyzer.Track;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.email.EmailAttachmentProvider;
import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.EmailServiceProvider;
import com.fr.stable.fun.assist.Selector;
import com.fr.stable.fun.impl.AbstractEmailProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Shared through the eager instance returned by getInstance. It is also an EmailServiceProvider
 * whose selector accepts everything.
 */
@EnableMetrics
public class EmailManager extends UniqueKey implements EmailManagerProvider, EmailServiceProvider {

    /**
     * Prefix for the Content-ID of inline images. sendEmail appends a fresh UUID per message, plus
     * an index when there are several images.
     */
    private static final String DEFAULT_NAME = "templateImage";

    /**
     * Key that carries the password from loadMailProperties to sendEmail, where a non-empty value
     * decides whether an authenticator is built.
     */
    private static final String MAIL_PASSWORD_PROPERTIES = "mail.password";

    /*
	 * 防止邮件主题中文乱码
	 */
    private static final String EMAIL_SUBJECT_ENCODING = "Q";

    /**
     * Built lazily by asMailProperties and reset to null by resetMailProperties. The setters do
     * not clear it, so changed settings reach new sessions only after a reset.
     */
    private transient Properties mailProperties;

    // 参数不拆分，默认字符集为UTF-8
    static {
        // These are JVM-wide system properties set when the class loads, so they affect every
        // JavaMail user in the process. Long MIME parameters such as attachment file names stay
        // unsplit, and text without an explicit charset defaults to UTF-8.
        System.setProperty("mail.mime.splitlongparameters", "false");
        System.setProperty("mail.mime.charset", "UTF-8");
    }

    /**
     * Static initializers run in textual order, so the mail system properties above are already
     * set when this instance is created.
     */
    private static EmailManager emailManager = new EmailManager();

    public static EmailManager getInstance() {
        return emailManager;
    }

    /**
     * This getter and every other settings accessor below only delegate to EmailServerConfig, so
     * no setting lives in this object.
     */
    @Override
    public String getPort() {
        return EmailServerConfig.getInstance().getPort();
    }

    @Override
    public void setPort(String port) {
        EmailServerConfig.getInstance().setPort(port);
    }

    @Override
    public String getEncryptionMethod() {
        return EmailServerConfig.getInstance().getEncryptionMethod();
    }


    @Override
    public void setEncryptionMethod(String encryptionMethod) {
        EmailServerConfig.getInstance().setEncryptionMethod(encryptionMethod);
    }

    @Override
    public String getMailHost() {
        return EmailServerConfig.getInstance().getMailHost();
    }

    @Override
    public void setMailHost(String mailHost) {
        EmailServerConfig.getInstance().setMailHost(mailHost);
    }

    @Override
    public String getUser() {
        return EmailServerConfig.getInstance().getUser();
    }

    @Override
    public void setUser(String user) {
        EmailServerConfig.getInstance().setUser(user);
    }

    @Override
    public String getPassword() {
        return EmailServerConfig.getInstance().getPassword();
    }

    @Override
    public void setPassword(String password) {
        EmailServerConfig.getInstance().setPassword(password);
    }

    @Override
    public String getFromEmailAddress() {
        return EmailServerConfig.getInstance().getFromEmailAddress();
    }

    @Override
    public void setFromEmailAddress(String fromEmailAddress) {
        EmailServerConfig.getInstance().setFromEmailAddress(fromEmailAddress);
    }

    @Override
    public boolean isEmailConfigValid() {
        // True when the server settings are valid or at least one plugin email service provider is
        // registered, because send then routes mail through those providers instead of SMTP.
        return EmailServerConfig.getInstance().isEmailConfigValid() || !getEmailServiceProvider().isEmpty();
    }

    /**
     * Builds a new Properties object on every call, without touching the cache. If the plugin
     * agent is absent the result is empty, and a missing plugin processor falls back to
     * DefaultEmailProcessor.
     */
    public Properties createMailProperties(String mailHost, String encryption, String port, String fromEmailAddress, String mailPwd) {
        Properties mailProperties = new Properties();
        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraClassManager != null) {
            EmailProcessor processor = (EmailProcessor) extraClassManager.getSingle("EmailProcessor");
            if (processor == null) {
                processor = DefaultEmailProcessor.getInstance();
            }
            mailProperties.putAll(processor.loadMailProperties(mailHost, encryption, port, fromEmailAddress, mailPwd));
        }
        return mailProperties;
    }

    /**
     * Default mapping from the stored settings to JavaMail SMTP property keys, used when no plugin
     * EmailProcessor is registered.
     */
    public static class DefaultEmailProcessor extends AbstractEmailProcessor {

        private static DefaultEmailProcessor instance = null;

        public DefaultEmailProcessor() {
        }

        /**
         * Synchronized lazy creation, so concurrent first callers still share a single instance.
         */
        public static synchronized DefaultEmailProcessor getInstance() {
            if (instance == null) {
                instance = new DefaultEmailProcessor();
            }
            return instance;
        }

        @Override
        public Map<String, Object> loadMailProperties(String mailHost, String encryption, String port, String fromEmailAddress, String mailPwd) {
            Map<String, Object> mailProperties = new HashMap<String, Object>();
            mailProperties.put("mail.smtp.host", mailHost);

            // The encryption name is matched ignoring case. TLS enables STARTTLS on the plain
            // connection, SSL opens the socket through the JDK SSL socket factory on the given
            // port, and any other value, including null, adds neither.
            if ("TLS".equalsIgnoreCase(encryption)) {
                mailProperties.put("mail.smtp.starttls.enable", "true");
            } else if ("SSL".equalsIgnoreCase(encryption)) {
                // 指定SSL连接远程邮件服务器时使用的SSL Socket工厂及端口
                mailProperties.put("mail.smtp.socketFactory.port", port);
                mailProperties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                mailProperties.put("mail.smtp.port", port);
            }
            mailProperties.put("mail.user", fromEmailAddress);
            // The password key is added only when it is non-null, because Properties rejects null
            // values during the later putAll.
            if (mailPwd != null) {
                mailProperties.put(MAIL_PASSWORD_PROPERTIES, mailPwd);
            }

            // The port is set for every encryption mode; for SSL this repeats the value already
            // put above.
            mailProperties.put("mail.smtp.port", port);
            // 设置邮件协议类型
            mailProperties.put("mail.transport.protocol", "smtp");
            // 做邮件服务器是否需要用户认证
            mailProperties.put("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(mailPwd)));

            // mail.smtp.localhost is the name JavaMail sends in its EHLO/HELO greeting, fixed here
            // to the loopback address rather than looked up.
            mailProperties.put("mail.smtp.localhost", "127.0.0.1");

            return mailProperties;
        }
    }

    /**
     * The subject is fixed English text and the body is localized for the given locale. It goes
     * through the three-argument send, so the result is recorded like any other send.
     */
    @Override
    public void sendTestMail(String targetAddress, Locale locale) throws MessagingException {
        String subject = "Email Test";
        String body = InterProviderFactory.getProvider().getLocText("Fine-Core_Email_Test_Success", locale);
        send(targetAddress, subject, body);
    }

    /**
     * 发送邮件.
     *
     * @param targetAddress 目标地址.
     * @param subject       主题.
     * @param mailBody      内容.
     * @throws MessagingException 邮箱错误信息.
     */
    @Override
    public void send(String targetAddress, String subject, String mailBody) throws MessagingException {
        // Sends without CC, BCC or attachments, and keeps the default body charset.
        send(targetAddress, null, null, subject, mailBody, null);
    }

    @Override
    public void send(String targetAddress, String subject, String mailBody, String charset) throws MessagingException {
        // The only short overload that passes a body charset. It uses an empty record session ID.
        sendWithRecord(targetAddress, null, null, null, subject, mailBody, null, charset, null, "");
    }

    @Override
    public void send(String recipients, String copys, String blindCopys,
                     String subject, String mailBody, EmailAttachmentProvider attachments[]) throws MessagingException {
        // A null sender makes checkValidate use the configured sender address.
        send(recipients, copys, blindCopys, null, subject, mailBody, attachments, null);
    }

    @Override
    public void send(String recipientText,
                     String carbonCopyRecipients,
                     String blindRecipients,
                     String fromEmail,
                     String subject,
                     String mailBody,
                     EmailAttachmentProvider attachments[],
                     EmailAttachmentProvider imageAttachments[]) throws MessagingException {
        // Continues with an empty record session ID.
        send(recipientText, carbonCopyRecipients, blindRecipients, fromEmail, subject, mailBody, attachments, imageAttachments, "");
    }

    /**
     * 推送邮件.
     *
     * @param recipientText           目标邮箱地址字符串（中间以;隔开）
     * @param carbonCopyRecipients    抄送邮箱地址字符串（中间以;隔开）
     * @param blindRecipients         隐藏邮箱地址字符串（中间以;隔开）
     * @param fromEmail               发送方邮箱地址
     * @param subject                 主题.
     * @param mailBody                内容.
     * @param attachments             附件.
     * @param imageAttachments        图片附件
     * @param recordExternalSessionID 记录邮件发送的事件ID
     */
    @Override
    public void send(String recipientText,
                     String carbonCopyRecipients,
                     String blindRecipients,
                     String fromEmail,
                     String subject,
                     String mailBody,
                     EmailAttachmentProvider[] attachments,
                     EmailAttachmentProvider[] imageAttachments,
                     String recordExternalSessionID) throws MessagingException {
        // A null charset here makes the body part fall back to text/html;charset=utf-8.
        sendWithRecord(recipientText, carbonCopyRecipients, blindRecipients, fromEmail, subject, mailBody, attachments, null, imageAttachments, recordExternalSessionID);
    }

    /**
     * 推送邮件.
     *
     * @param recipientText           目标邮箱地址字符串（中间以;隔开）
     * @param carbonCopyRecipients    抄送邮箱地址字符串（中间以;隔开）
     * @param blindRecipients         隐藏邮箱地址字符串（中间以;隔开）
     * @param fromEmail               发送方邮箱地址
     * @param subject                 主题.
     * @param mailBody                内容.
     * @param attachments             附件.
     * @param imageAttachments        图片附件
     * @param recordExternalSessionID 记录邮件发送的事件ID
     */
    @Override
    public void send(String recipientText,
                     String carbonCopyRecipients,
                     String blindRecipients,
                     String fromEmail,
                     String subject,
                     String mailBody,
                     EmailAttachment[] attachments,
                     EmailAttachment[] imageAttachments,
                     String recordExternalSessionID) throws MessagingException {
        // The casts pass the same arrays on as provider arrays.
        send(recipientText, carbonCopyRecipients, blindRecipients, fromEmail, subject, mailBody,
                (EmailAttachmentProvider[]) attachments, (EmailAttachmentProvider[]) imageAttachments, recordExternalSessionID);
    }

    @Override
    public void send(String targetAddress, String carbonCopyAddresses, String blindCopyAddresses, String fromEmail, String subject, String mailBody,
                     EmailAttachment[] file, String charset, EmailAttachment[] inlineFile, String recordExternalSessionID) throws MessagingException {
        // Same path as the overload above, but with a caller-given body charset.
        sendWithRecord(targetAddress, carbonCopyAddresses, blindCopyAddresses, fromEmail, subject, mailBody, (EmailAttachmentProvider[]) file, charset, (EmailAttachmentProvider[]) inlineFile, recordExternalSessionID);
    }

    /**
     * On failure the outcome is recorded with the exception message and the exception is rethrown,
     * so callers still see it. Only MessagingException is caught here.
     */
    private void sendWithRecord(String targetAddress, String carbonCopyAddresses, String blindCopyAddresses, String fromEmail, String subject, String mailBody,
                                EmailAttachmentProvider[] file, String charset, EmailAttachmentProvider[] inlineFile, String recordExternalSessionID) throws MessagingException {
        try {
            send(targetAddress, carbonCopyAddresses, blindCopyAddresses, fromEmail, subject, mailBody, file, charset, inlineFile);
            doRecord(targetAddress, targetAddress, getUser(), mailBody, true, "", recordExternalSessionID);
        } catch (MessagingException e) {
            doRecord(targetAddress, targetAddress, getUser(), mailBody, false, e.getMessage(), recordExternalSessionID);
            throw e;
        }
    }

    /**
     * 推送邮件.
     *
     * @param recipientText           目标邮箱地址字符串（中间以;隔开）
     * @param carbonCopyRecipients    抄送邮箱地址字符串（中间以;隔开）
     * @param blindRecipients         隐藏邮箱地址字符串（中间以;隔开）
     * @param fromEmail               发送方邮箱地址
     * @param subject                 主题.
     * @param mailBody                内容.
     * @param attachments             附件.
     * @param mailBodyCharset         内容的字符集.
     * @param imageAttachments        图片附件
     */
    @Override
    public void send(String recipientText,             //全部使用分号分隔。
                     String carbonCopyRecipients,      //抄送，可以没有。
                     String blindRecipients,           //密送，可以没有。
                     String fromEmail,                 //发送者的邮箱。 为空则取默认配置。
                     String subject,                   //主题
                     String mailBody,                  //正文。
                     EmailAttachmentProvider[] attachments,     //附件，可以没有。
                     String mailBodyCharset,           //内容的字符集。
                     EmailAttachmentProvider[] imageAttachments //图片附件。可以没有。
    ) throws MessagingException {
        // Providers are looked up again on every send, so plugins registered at run time take
        // effect at once.
        Set<EmailServiceProvider> providers = getEmailServiceProvider();
        if (providers.isEmpty()) {
            // With no providers registered, the mail is built and sent directly over SMTP.
            sendEmail(recipientText, carbonCopyRecipients, blindRecipients,
                    fromEmail, subject, mailBody, attachments,
                    mailBodyCharset, imageAttachments);
        } else {
            // 使用所有接受该收件人的EmailServiceProvider发送
            boolean emailAccepted = false;
            for (EmailServiceProvider emailServiceProvider : providers) {
                // Only the TO text is offered to each selector; CC and BCC do not affect the
                // choice. Every accepting provider sends its own copy, and an exception from one
                // of them stops the loop.
                if (emailServiceProvider.selector().accept(ObjectHolder.<Object>wrap(recipientText))) {
                    emailAccepted = true;
                    emailServiceProvider.send(recipientText, carbonCopyRecipients, blindRecipients, fromEmail,
                            subject, mailBody, attachments, mailBodyCharset, imageAttachments);
                }
            }

            // When no provider accepts, the failure is logged and thrown, so sendWithRecord
            // records it as a failure.
            if (!emailAccepted) {
                FineLoggerFactory.getLogger().error("No email services accept this email: " +
                        subject + " to " + recipientText + ".");
                throw new MessagingException("No email services accept this email: " +
                        subject + " to " + recipientText + ".");
            }
        }
    }

    private void sendEmail(String recipientText,
                           String carbonCopyRecipients,
                           String blindRecipients,
                           String fromEmail,
                           String subject, String mailBody,
                           EmailAttachmentProvider[] attachments, String mailBodyCharset,
                           EmailAttachmentProvider[] imageAttachments) throws MessagingException {
        // These are the cached session properties; a reset is needed before changed settings are
        // used.
        Properties mailProps = asMailProperties();
        //获得邮箱的完整的认证，并且使用它的密码初始化
        MailAuthenticator auth = null;
        // An authenticator is built only for a non-empty password. This matches the default
        // processor, which sets mail.smtp.auth to false in that case.
        if (StringUtils.isNotEmpty(mailProps.getProperty(MAIL_PASSWORD_PROPERTIES))) {
            auth = new MailAuthenticator(mailProps.getProperty("mail.user"), mailProps.getProperty(MAIL_PASSWORD_PROPERTIES));
        }
        // 使用邮箱的会话属性值
        Session session = Session.getInstance(mailProps, auth);
        //创建邮件对象
        Message msg = new MimeMessage(session);

        //合法性验证
        checkValidate(msg, recipientText, carbonCopyRecipients, blindRecipients,
                fromEmail, subject, mailBody, mailBodyCharset);

        // 设置主题
        msg.setSubject(encodeContent(subject));

        // 设置日期
        msg.setSentDate(new Date());

        // 设置多媒体信息
        MimeMultipart multipart = new MimeMultipart();

        // The multipart is attached first and filled afterwards. The body parts go in before the
        // attachments, so the body comes first in the message.
        msg.setContent(multipart);

        // 设置正文
        prepareBody(mailBody, mailBodyCharset, imageAttachments, multipart);

        //增加附件
        dealWithAttach(attachments, multipart);

        // 保存对邮件属性的修改
        msg.saveChanges();

        // The transport comes from the session built with the properties and authenticator above.
        Transport transport = session.getTransport("smtp");
        // connect first tries the session settings, then falls back to an explicit host, user and
        // password.
        connect(transport);
        //得到收件人列表
        Address[] recipients = msg.getRecipients(Message.RecipientType.TO);
        // getRecipients returns null when that header was never set, for example when the CC text
        // is blank. Replacing null with an empty array keeps the length sums below valid.
        if (recipients == null) {
            recipients = new Address[]{};
        }
        Address[] carbonCopyAddresses = msg.getRecipients(Message.RecipientType.CC);
        if (carbonCopyAddresses == null) {
            carbonCopyAddresses = new Address[]{};
        }
        Address[] blindCopyAddresses = msg.getRecipients(Message.RecipientType.BCC);
        if (blindCopyAddresses == null) {
            blindCopyAddresses = new Address[]{};
        }
        // Each list is copied into one array. With 2 TO, 1 CC and 0 BCC the array has 3 slots, and
        // the CC address lands at index 2.
        Address[] allRecipientAddresses = new Address[recipients.length + carbonCopyAddresses.length + blindCopyAddresses.length];
        System.arraycopy(recipients, 0, allRecipientAddresses, 0, recipients.length);
        System.arraycopy(carbonCopyAddresses, 0, allRecipientAddresses, recipients.length, carbonCopyAddresses.length);
        System.arraycopy(blindCopyAddresses, 0, allRecipientAddresses, recipients.length + carbonCopyAddresses.length, blindCopyAddresses.length);

        try {
            transport.sendMessage(msg, allRecipientAddresses);
        } finally {
            // close runs in a finally block, so it also runs when sendMessage throws.
            transport.close();
        }
    }

    /**
     * Sets the TO, CC and BCC headers only for non-blank text, then sets the sender. Unparsable
     * address text throws AddressException before anything is sent.
     */
    private void checkValidate(Message msg,
                               String recipientText,
                               String carbonCopyRecipients,
                               String blindRecipients,
                               String fromEmail,
                               String subject, String mailBody, String mailBodyCharset) throws AddressException, MessagingException {
        // 设置邮件接收者
        if (StringUtils.isNotBlank(recipientText)) {
            msg.setRecipients(Message.RecipientType.TO, parseAndEncodeAddress(recipientText));
        }

        if (StringUtils.isNotBlank(carbonCopyRecipients)) {
            msg.setRecipients(Message.RecipientType.CC, parseAndEncodeAddress(carbonCopyRecipients));
        }

        if (StringUtils.isNotBlank(blindRecipients)) {
            msg.setRecipients(Message.RecipientType.BCC, parseAndEncodeAddress(blindRecipients));
        }

        //如果fromEmail为空，则使用配置的发件地址
        if (StringUtils.isBlank(fromEmail)) {
            // Blank sender falls back to the configured address, and then to a localized text as a
            // last resort.
            fromEmail = getFromEmailAddress();
            if (StringUtils.isBlank(fromEmail)) {
                fromEmail = InterProviderFactory.getProvider().getLocText("FIne-Core_HTML_Report_Mail_Server");
            }
        }
        // 设置邮件发件人
        try {
            // The display name is the configured user, encoded by encodeContent. If encoding
            // fails, the bare address is used.
            msg.setFrom(new InternetAddress(fromEmail, encodeContent(getUser())));
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            msg.setFrom(new InternetAddress(fromEmail));
        }
    }

    /**
     * 加附件
     *
     * @param attachments
     * @param multipart
     * @throws MessagingException
     */
    private void dealWithAttach(EmailAttachmentProvider[] attachments,
                                Multipart multipart) throws MessagingException {
        // A null or empty array adds nothing. Each attachment gets its own part, named through
        // encodeContent.
        if (ArrayUtils.isNotEmpty(attachments)) {
            for (EmailAttachmentProvider attachment : attachments) {
                // 将附件信息放到消息中
                BodyPart affixBody = new MimeBodyPart();

                DataSource affixDS = attachment.getByteArrayDataSource();
                affixBody.setDataHandler(new DataHandler(affixDS));
                // 防止附件名乱码
                affixBody.setFileName(encodeContent(attachment.getFileName()));
                multipart.addBodyPart(affixBody);
            }
        }
    }

    /**
     * 将图片内容作为邮件正文发送
     *
     * @param multipart
     * @throws MessagingException
     */
    private void dealWithMailContentAttach(EmailAttachmentProvider[] htmlBodyCIDAttachments,
                                           MimeMultipart multipart,
                                           String mailBody,
                                           String mailBodyCharset) throws MessagingException {
        if (ArrayUtils.isNotEmpty(htmlBodyCIDAttachments)) {
            // A non-empty charset is appended as given after "text/html;". For example,
            // "charset=GBK" yields "text/html;charset=GBK", so callers must pass the "charset="
            // prefix themselves.
            String mailBodyCharsetWithPrefix = StringUtils.isEmpty(mailBodyCharset) ? "text/html;charset=utf-8" : "text/html;" + mailBodyCharset;
            MimeBodyPart html = new MimeBodyPart();
            String contentHTML = mailBody;
            // One random ID per message keeps the inline image IDs unique across mails.
            String idName = DEFAULT_NAME + UUID.randomUUID();
            // A single image uses the bare ID. Several images use ID+index, so two images give
            // cid:templateImage<uuid>0 and cid:templateImage<uuid>1, which match the Content-IDs
            // added later.
            if (htmlBodyCIDAttachments.length == 1) {
                contentHTML += "<br /> <img src=\"" + "cid:" + idName + "\">";
                html.setContent(contentHTML, mailBodyCharsetWithPrefix);
                multipart.addBodyPart(html);
                addImagePart(multipart, htmlBodyCIDAttachments[0], idName);
            } else {
                for (int i = 0; i < htmlBodyCIDAttachments.length; i++) {
                    contentHTML += "<br /> <img src=\"" + "cid:" + idName + i + "\">";
                    // Each pass replaces the content. After the loop, the part holds the body
                    // followed by one img tag per image.
                    html.setContent(contentHTML, mailBodyCharsetWithPrefix);
                }
                multipart.addBodyPart(html);
                for (int i = 0; i < htmlBodyCIDAttachments.length; i++) {
                    addImagePart(multipart, htmlBodyCIDAttachments[i], idName + i);
                }
            }
        }
    }

    /**
     * The Content-ID is the same ID in angle brackets, which is how a cid: reference finds its
     * part. The file name always ends in .png, whatever the data is.
     */
    private void addImagePart(MimeMultipart multipart,
                              EmailAttachmentProvider emailAttachmentProvider,
                              String idName) throws MessagingException {
        MimeBodyPart jpg;
        jpg = new MimeBodyPart();
        DataSource affixDS = emailAttachmentProvider.getByteArrayDataSource();
        jpg.setDataHandler(new DataHandler(affixDS));
        jpg.setHeader("Content-ID", "<" + idName + ">");
        // 设置文件名，并以内联方式显示
        jpg.setFileName(idName + ".png");
        jpg.setDisposition("inline");
        multipart.addBodyPart(jpg);
    }

    /**
     * Newlines become <br> because the body is always sent as HTML, and a null body becomes an
     * empty string.
     */
    private void prepareBody(String mailBody,
                             String mailBodyCharset,
                             EmailAttachmentProvider[] htmlBodyCIDAttachments,
                             MimeMultipart multipart)
            throws MessagingException {
        // 设置邮件正文
        String content = mailBody == null ? "" : mailBody.replaceAll("\\n", "<br>");
        // Null and an empty image array both count as "no images" here, so the body text is
        // always added.
        if (htmlBodyCIDAttachments == null || htmlBodyCIDAttachments.length == 0) {
            // 无图片时正文部分为HTML
            BodyPart html = new MimeBodyPart();
            // Uses the same charset rule as dealWithMailContentAttach: utf-8 when empty, otherwise
            // "text/html;" plus the caller's text.
            html.setContent(content, StringUtils.isEmpty(mailBodyCharset) ? "text/html;charset=utf-8" : "text/html;" + mailBodyCharset);
            multipart.addBodyPart(html);
        } else {
            // 有图片时将图片内嵌到HTML正文之后
            dealWithMailContentAttach(htmlBodyCIDAttachments, multipart, content, mailBodyCharset);
        }

    }

    /*
     * 记录邮件发送信息
     */
    @Track
    private EmailMessage doRecord(String emailAddress, String sessionId, String consumer, String msgText, boolean success, String failCause, String recordSessionId) {
        // Builds the record with the success flag, failure cause and external session ID attached.
        return EmailMessage.build(emailAddress, sessionId, consumer, "", success, failCause).withSessionID(recordSessionId);
    }

    /**
     * A plugin processor's encoding takes precedence. Otherwise the text becomes a UTF-8 Q-encoded
     * MIME word, which JavaMail leaves unchanged for pure ASCII, so "Report" stays "Report". If
     * encoding fails, the raw text is returned.
     */
    private String encodeContent(String content) {
        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraClassManager != null) {
            EmailProcessor processor = (EmailProcessor) extraClassManager.getSingle("EmailProcessor");
            if (processor != null) {
                return processor.encodeEmailText(content);
            }
        }

        try {
            return MimeUtility.encodeText(content, "UTF-8", EMAIL_SUBJECT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return content;
    }

    private InternetAddress[] parseAndEncodeAddress(String mailAddressText) throws AddressException {
        //把所有InternetAddress的Personal 都加上encode，防止名字加上<>后乱码
        String encode = "";
        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraClassManager != null) {
            EmailProcessor processor = (EmailProcessor) extraClassManager.getSingle("EmailProcessor");
            if (processor != null) {
                encode = processor.charset();
            }
        }

        InternetAddress[] address = InternetAddress.parse(mailAddressText.replace(';', ','));
        for (InternetAddress internetAddress : address) {
            try {
                if (StringUtils.isNotEmpty(encode)) {

                    // Setting the display name again with an explicit charset encodes it. The
                    // other branch uses JavaMail's default charset, which the static block set to
                    // UTF-8.
                    internetAddress.setPersonal(internetAddress.getPersonal(), encode);
                } else {
                    internetAddress.setPersonal(internetAddress.getPersonal());
                }
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is logged and the address is kept with its name as it was.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return address;
    }

    /***
     *
     * @param transport
     * @throws MessagingException
     *
     * 优先按会话属性连接，失败后使用主机、用户名和密码连接
     */
    private void connect(Transport transport) throws MessagingException {
        // The first attempt uses the session properties and authenticator. Any exception triggers
        // one retry with the stored host, user and password, and a second failure propagates.
        try {
            transport.connect();
        } catch (Exception e) {
            transport.connect(getMailHost(), getUser(), getPassword());
        }
    }




    /**
     * If the plugin agent is absent, the cache holds empty Properties and stays that way until
     * resetMailProperties.
     */
    private Properties asMailProperties() {
        if (mailProperties == null) {
            //初始化邮件所需的各种属性
            this.mailProperties = new Properties();
            ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
            if (extraClassManager != null) {
                EmailProcessor processor = (EmailProcessor) extraClassManager.getSingle("EmailProcessor");
                if (processor == null) {
                    processor = DefaultEmailProcessor.getInstance();
                }
                mailProperties.putAll(processor.loadMailProperties(getMailHost(), getEncryptionMethod(), getPort(), getFromEmailAddress(), getPassword()));
            }
        }
        return this.mailProperties;
    }

    /**
     * Returns a new empty set when the plugin agent is absent, so send uses SMTP in that case.
     */
    private Set<EmailServiceProvider> getEmailServiceProvider() {
        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraClassManager != null) {
            return extraClassManager.getArray("EmailServiceProvider");
        }
        return new HashSet<EmailServiceProvider>();
    }

    /**
     * The next sendEmail rebuilds the properties from the current settings.
     */
    @Override
    public void resetMailProperties() {
        this.mailProperties = null;
    }

    /**
     * The JSON keys differ from the accessor names; for example, the host goes under serverName.
     */
    @Override
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("serverName", getMailHost());
        jo.put("serverPort", getPort());
        jo.put("encryptionMethod", getEncryptionMethod());
        jo.put("fromAddress", getFromEmailAddress());
        jo.put("userName", getUser());
        jo.put("passWord", getPassword());
        return jo;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("EmailManager");
        // The password is written through CodeUtils.passwordEncode, and readXML reverses it with
        // passwordDecode.
        writer.attr("mailHost", getMailHost())
                .attr("password", CodeUtils.passwordEncode(getPassword()))
                .attr("user", getUser())
                .attr("fromEmailAddress", getFromEmailAddress())
                .attr("port", getPort())
                .attr("encryption", getEncryptionMethod());
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Attributes missing from the XML leave the current setting unchanged, because each setter
        // is skipped on null.
        if (reader.isAttr()) {
            String mailHost = reader.getAttrAsString("mailHost", null);
            if (mailHost != null) {
                setMailHost(mailHost);
            }
            String fromEmailAddress = reader.getAttrAsString("fromEmailAddress", null);
            if (fromEmailAddress != null) {
                setFromEmailAddress(fromEmailAddress);
            }
            String password = reader.getAttrAsString("password", null);
            if (password != null) {
                setPassword(CodeUtils.passwordDecode(password));
            }
            String user = reader.getAttrAsString("user", null);
            if (user != null) {
                setUser(user);
            }
            String port = reader.getAttrAsString("port", null);
            if (port != null) {
                setPort(port);
            }
            String encryption = reader.getAttrAsString("encryption", null);
            if (encryption != null) {
                setEncryptionMethod(encryption);
            }
        }
    }

    /**
     * All settings live in EmailServerConfig, so a clone reads and writes the same server settings
     * as this instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();

    }

    @Override
    public Selector selector() {
        // As an EmailServiceProvider, this object accepts every recipient.
        return Selector.ALWAYS;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String mark4Provider() {
        // Uses the runtime class name, so a subclass reports its own name.
        return this.getClass().getName();
    }
}
