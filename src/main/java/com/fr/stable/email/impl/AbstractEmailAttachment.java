/*
 * Empty abstract base for attachments; concrete subclasses must implement all three provider
 * methods.
 */
package com.fr.stable.email.impl;

import com.fr.stable.email.EmailAttachmentProvider;

public abstract class AbstractEmailAttachment implements EmailAttachmentProvider {
}
