/*
 * Checks EmailManager end to end. Each test starts a GreenMail SMTP server with one account on a
 * free loopback port, points EmailServerConfig at it, and reads what the server actually received.
 * The tests cover recipient lists and headers, body conversion, inline images and attachments,
 * hand-over to a plugin mail provider, and a failed login. resetMailProperties is called after the
 * settings are written and again after the server stops, so that EmailManager works from the
 * current settings; wrongPasswordFailsTheSend relies on the same call.
 */
package com.fr.base;

import com.fr.config.EmailServerConfig;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.email.EmailAttachmentProvider;
import com.fr.stable.fun.EmailServiceProvider;
import com.fr.stable.fun.assist.Selector;
import com.fr.stable.fun.impl.AbstractEmailServiceProvider;
import com.fr.third.org.apache.commons.io.IOUtils;
import com.fr.config.InMemoryConfig;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * EmailManager sending through a real SMTP server (GreenMail) on loopback that EmailServerConfig
 * points at, and through a mounted plugin provider.
 */
public class EmailManagerTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();
    private GreenMail greenMail;

    @Before
    public void setUp() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed right away so that
        // GreenMail can bind that port number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // Creates the account whose login and password are written into the configuration below,
        // so SMTP authentication succeeds.
        greenMail.setUser("sender@test.local", "sender", "secret");
        EmailServerConfig server = EmailServerConfig.getInstance();
        server.setMailHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setUser("sender");
        server.setPassword("secret");
        server.setFromEmailAddress("sender@test.local");
        EmailManager.getInstance().resetMailProperties();
    }

    @After
    public void tearDown() {
        greenMail.stop();
        EmailManager.getInstance().resetMailProperties();
    }

    @Test
    public void sendsMailThroughConfiguredServer() throws Exception {
        // recipient lists are separated by semicolons, as the send methods document
        EmailManager.getInstance().send("a@test.local; \u5f20\u4e09 <d@test.local>", "b@test.local", "c@test.local", null,
                "Hello", "line1\nline2", (EmailAttachment[]) null, null, "rec");
        MimeMessage[] received = greenMail.getReceivedMessages();
        // GreenMail keeps one copy per recipient: the two To addresses, the Cc and the Bcc make
        // four.
        assertEquals(4, received.length);
        MimeMessage msg = received[0];
        assertEquals("Hello", msg.getSubject());
        InternetAddress from = (InternetAddress) msg.getFrom()[0];
        assertEquals("sender@test.local", from.getAddress());
        assertEquals("sender", from.getPersonal());
        Address[] to = msg.getRecipients(Message.RecipientType.TO);
        assertEquals(2, to.length);
        // The display name in front of the second To address is kept and decoded back from the
        // header.
        assertEquals("\u5f20\u4e09", ((InternetAddress) to[1]).getPersonal());
        assertEquals("b@test.local", msg.getRecipients(Message.RecipientType.CC)[0].toString());
        // The Bcc recipient still gets a copy, yet no Bcc header is written into the message.
        assertNull(msg.getHeader("Bcc"));
        MimeMultipart mp = (MimeMultipart) msg.getContent();
        // The plain body is sent as HTML, with each newline turned into a <br> tag.
        assertTrue(String.valueOf(mp.getBodyPart(0).getContent()).contains("line1<br>line2"));
    }

    @Test
    public void testMailReachesTarget() throws Exception {
        // The test mail is expected to reach only the given address, with the subject Email Test
        // under Locale.US.
        EmailManager.getInstance().sendTestMail("admin@test.local", java.util.Locale.US);
        MimeMessage msg = greenMail.getReceivedMessages()[0];
        assertEquals("Email Test", msg.getSubject());
        assertEquals("admin@test.local", msg.getAllRecipients()[0].toString());
    }

    @Test
    public void attachmentKeepsNameAndImageIsLinkedByContentId() throws Exception {
        // Includes 0xFF so that any lossy text handling of the attachment bytes shows up as a
        // mismatch.
        byte[] data = {1, 2, 3, (byte) 0xFF};
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        EmailManager.getInstance().send("a@test.local", null, null, null, "\u62a5\u8868 report", "body",
                new EmailAttachment[]{new EmailAttachment(data, "\u62a5\u8868.xlsx")}, null,
                new EmailAttachment[]{new EmailAttachment(png, "chart.png")}, "rec");
        MimeMessage msg = greenMail.getReceivedMessages()[0];
        assertEquals("\u62a5\u8868 report", msg.getSubject());
        MimeMultipart mp = (MimeMultipart) msg.getContent();
        // Three parts, in this order: HTML body, inline image, attachment.
        assertEquals(3, mp.getCount());
        String html = String.valueOf(mp.getBodyPart(0).getContent());
        MimeBodyPart image = (MimeBodyPart) mp.getBodyPart(1);
        String cid = image.getContentID();
        // getContentID returns the id inside angle brackets, while the HTML refers to it after
        // cid: without them, hence the substring.
        assertTrue(html, html.contains("cid:" + cid.substring(1, cid.length() - 1)));
        assertArrayEquals(png, IOUtils.toByteArray(image.getInputStream()));
        BodyPart attachment = mp.getBodyPart(2);
        // The non-ASCII file name is MIME-encoded in the header, so it is decoded before
        // comparing.
        assertEquals("\u62a5\u8868.xlsx", MimeUtility.decodeText(attachment.getFileName()));
        assertArrayEquals(data, IOUtils.toByteArray(attachment.getInputStream()));
    }

    @Test
    public void emptyImageArrayKeepsBodyText() throws Exception {
        // An empty image array must still leave the body text as the first part.
        EmailManager.getInstance().send("a@test.local", null, null, null, "Hello", "body text",
                (EmailAttachment[]) null, null, new EmailAttachment[0], "rec");
        MimeMultipart mp = (MimeMultipart) greenMail.getReceivedMessages()[0].getContent();
        assertTrue(String.valueOf(mp.getBodyPart(0).getContent()).contains("body text"));
    }

    @Test
    public void pluginProviderTakesOverForRecipientsItAccepts() throws Exception {
        final List<String> sent = new ArrayList<String>();
        final AbstractEmailServiceProvider provider = new AbstractEmailServiceProvider() {
            @Override
            public Selector selector() {
                return new Selector() {
                    @Override
                    public boolean accept(ObjectHolder holder) {
                        return String.valueOf(holder.get(Object.class)).endsWith("@corp.local");
                    }
                };
            }

            @Override
            public void send(String to, String cc, String bcc, String from, String subject, String body,
                             EmailAttachmentProvider[] attachments, String charset, EmailAttachmentProvider[] images) {
                // Records each mail handed to the provider as to|subject|body instead of sending
                // it.
                sent.add(to + "|" + subject + "|" + body);
            }
        };
        // Describes the provider as a plugin object under the EmailServiceProvider tag, so that
        // ExtraClassManager can mount it below.
        PluginSingleInjection injection = new PluginSingleInjection() {
            public String getName() { return EmailServiceProvider.XML_TAG; }
            public Object getObject() { return provider; }
            public Class<?> getObjectClass() { return AbstractEmailServiceProvider.class; }
            public String getPluginID() { return "test.mail.plugin"; }
            public String getAttribute(String key) { return null; }
            public String getAttribute(String key, String defaultValue) { return defaultValue; }
            public Map<String, String> getAttributes() { return Collections.emptyMap(); }
        };
        ExtraClassManager.getInstance().mount(injection);
        try {
            // The SMTP host is cleared, yet the configuration is still expected to count as valid
            // while the provider is mounted.
            EmailServerConfig.getInstance().setMailHost("");
            assertTrue(EmailManager.getInstance().isEmailConfigValid());
            EmailManager.getInstance().send("x@corp.local", "Hi", "b");
            try {
                // No provider accepts this recipient and no host is set, so the send is expected
                // to fail with MessagingException rather than pass silently.
                EmailManager.getInstance().send("y@other.local", "Hi", "b");
                fail("a mail no provider accepts was taken as sent");
            } catch (MessagingException expected) {
            }
            assertEquals(Collections.singletonList("x@corp.local|Hi|b"), sent);
            // Nothing went over SMTP for either address.
            assertEquals(0, greenMail.getReceivedMessages().length);
        } finally {
            // Demounting in finally keeps the provider out of later tests, as the check after the
            // block confirms.
            ExtraClassManager.getInstance().demount(injection);
        }
        assertTrue(ExtraClassManager.getInstance().getArray(EmailServiceProvider.XML_TAG).isEmpty());
    }

    @Test
    public void wrongPasswordFailsTheSend() throws Exception {
        // A wrong password must surface as AuthenticationFailedException from the server's login
        // check, and no mail may arrive.
        EmailServerConfig.getInstance().setPassword("wrong");
        EmailManager.getInstance().resetMailProperties();
        try {
            EmailManager.getInstance().send("a@test.local", "Hello", "body");
            fail("sent with a wrong password");
        } catch (AuthenticationFailedException expected) {
        }
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
