/*
 * Base for the clean strategies. It removes each ID through AttachmentSource, logs a failure on
 * one ID and continues with the rest.
 */
package com.fr.cache.strategy;

import com.fr.cache.AttachmentSource;
import com.fr.log.FineLoggerFactory;

import java.util.List;

abstract class AttachmentCleanCommon implements AttachmentCleanStrategy {
	void removeAttachmentList(List<String> attachmentIDs) {
		for (String attachmentID : attachmentIDs) {
			try {
				AttachmentSource.removeAttachment(attachmentID);
			} catch (Exception e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
	}
}
