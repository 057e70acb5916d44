/*
 * Contract for an attachment store keyed by ID, with a main area, a separate delegate area, and a
 * bulk removal that returns a count.
 */
package com.fr.cache.store;

import com.fr.cache.Attachment;

/**
 * 存储模块的通用接口
 */
public interface AttachmentStore {
	
	boolean hasAttachment(String id);
	
	void putAttachment(String id, Attachment attach);
	
	int removeAllAttach();
	
	Attachment getAttachment(String id);
	
	void removeAttachment(String id);
	
	void putDelegateAttachment(String id, Attachment attach);
	
	Attachment getDelegateAttachment(String id);
	
	void removeDelegateAttachment(String id);
}
