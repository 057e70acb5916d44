/*
 * Sends one email using JavaMail, given the connection settings, sender, recipient, subject,
 * regular attachments and inline attachments; send failures surface as MessagingException.
 */
package com.fr.stable.fun;

import com.fr.stable.email.EmailAttachmentProvider;
import com.fr.stable.fun.mark.Selectable;

import javax.mail.MessagingException;

public interface EmailServiceProvider extends Selectable {

    public final static int CURRENT_LEVEL = 1;
    public final static String XML_TAG = "EmailServiceProvider";

    void send(String user, String host, String port, String password, String from, String to,
              EmailAttachmentProvider[] attachments, String subject,
              EmailAttachmentProvider[] inlineAttachments) throws MessagingException;
}
