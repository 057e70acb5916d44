/*
 * Singleton strategy that removes the given attachments synchronously on the calling thread, one
 * ID at a time, using the shared loop.
 */
package com.fr.cache.strategy;

import java.util.List;

public class LocalCleanStrategy extends AttachmentCleanCommon {
	
	private static final LocalCleanStrategy STRATEGY = new LocalCleanStrategy();
	
	private LocalCleanStrategy() {}
	
	public static LocalCleanStrategy getStrategy() {
		return STRATEGY;
	}
	
	@Override
	public void removeAttachments(List<String> attachmentIDs) {
		removeAttachmentList(attachmentIDs);
	}

}
