/*
 * Holds three string constants used as attachment-related names or keys.
 */
package com.fr.cache.constants;

public interface AttachmentConstants {
    String ATTACHMENT = "attachment";
    String DELEGATE_ATTACH = "delegateAttach";
    String ATTACH_NAME = "attach";
}
