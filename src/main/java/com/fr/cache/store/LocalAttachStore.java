/*
 * Single-node store that holds attachments in two concurrent maps, one for regular attachments and
 * one for delegates. getAttachment promotes a delegate on first read: its bytes become a new file
 * through AttachmentFileManager, the rebuilt Attachment goes into the main map, and the delegate
 * entry is removed and released. The single-entry removal methods call remove() on the entry they
 * take out of a map.
 */
package com.fr.cache.store;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.cache.factory.AttachmentFileManager;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 单机环境下的临时文件存储模式
 */
public class LocalAttachStore implements AttachmentStore {

	private static final LocalAttachStore store = new LocalAttachStore();

	private ConcurrentMap<String, Attachment> attachmentMap = new ConcurrentHashMap<String, Attachment>();

	// 存储代理附件
	private ConcurrentMap<String, Attachment> delegateAttachMap = new ConcurrentHashMap<String, Attachment>();

	private LocalAttachStore() {
	}

	public static LocalAttachStore getInstance() {
		return store;
	}

	@Override
	public boolean hasAttachment(String key) {
		// Unlike the cluster store, this counts an ID held only as a delegate as present.
		return attachmentMap.containsKey(key) || delegateAttachMap.containsKey(key);
	}

	@Override
	public void putAttachment(String key, Attachment attach) {
		attachmentMap.put(key, attach);
	}

	@Override
	public int removeAllAttach() {
		// Returns the combined size taken before clearing; for example, 4 main and 1 delegate
		// entry give 5.
		int num = attachmentMap.size() + delegateAttachMap.size();
		attachmentMap.clear();
		delegateAttachMap.clear();
		return num;
	}

	@Override
	public Attachment getAttachment(String key) {
		// ConcurrentHashMap rejects null keys, so a null ID is answered here instead of throwing.
		if (key == null) {
			return null;
		}

		Attachment attach = attachmentMap.get(key);
		if (attach == null) {
			Attachment delegate = delegateAttachMap.get(key);
			if (delegate == null) {
				return null;
			}

			// 删除临时存储的文件，并转储
			// 首先，获取当前代理的二进制内容
			byte[] b = delegate.getBytes();
			String fileName = delegate.getFilename();
			// 其次，用输入流包装二进制内容
			ByteArrayInputStream inputStream = new ByteArrayInputStream(b);
			// attachment的模式
			AttachmentFileBase abstractAttachmentFile = AttachmentFileManager.getManager().createFile(null, inputStream, delegate.getAttachmentScope());
			// 然后，进行保存
			Attachment newAttach = new Attachment(delegate.getID(), delegate.getType(), fileName, abstractAttachmentFile, delegate.getWidth(), delegate.getHeight(), delegate.getAttachmentScope());
			putAttachment(delegate.getID(), newAttach);
			// 最后，移除代理附件
			removeDelegateAttachment(delegate.getID());

			return newAttach;
		}

		return attach;
	}

	@Override
	public void removeAttachment(String key) {
		// Taking the entry out with remove() rather than get() means only one caller gets it back
		// and releases it.
		Attachment attach = attachmentMap.remove(key);
		if (attach != null) {
			attach.remove();
		} else {
			removeDelegateAttachment(key);// 可能只存在delegate文件
		}
	}

	@Override
	public void putDelegateAttachment(String key, Attachment attach) {
		delegateAttachMap.put(key, attach);
	}

	@Override
	public Attachment getDelegateAttachment(String key) {
		return delegateAttachMap.get(key);
	}

	@Override
	public void removeDelegateAttachment(String key) {
		Attachment attach = delegateAttachMap.remove(key);
		if (attach != null) {
			attach.remove();
		}
	}
}
