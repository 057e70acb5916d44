/*
 * Singleton store that keeps attachments in two StateHub services, one for regular attachments and
 * one for delegates. Reading an ID that is missing from the main service promotes its delegate:
 * the bytes become a new file through AttachmentFileManager, the rebuilt Attachment is put in the
 * main service, and the delegate is removed. Most failures are logged and swallowed. A failed
 * delegate read is rethrown as a RuntimeException, so getAttachment, removeAttachment and
 * removeDelegateAttachment can throw.
 */
package com.fr.cache.store;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.cache.exception.AttachmentException;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.io.ByteArrayInputStream;

/**
 * 集群模式用于存储临时文件
 */
public class ClusterAttachStore implements AttachmentStore {
	
	private static final ClusterAttachStore clusterStore = new ClusterAttachStore();
	
	private StateHubService store;
	private StateHubService delegateStore;
	
	private ClusterAttachStore () {
		store = StateHubManager.applyForService("attachment");
		delegateStore = StateHubManager.applyForService("delegateAttach");
	}
	
	public static ClusterAttachStore getClusterStore() {
		return clusterStore;
	}

	@Override
	public boolean hasAttachment(String key) {
		try {
			// Checks only the main service, so an ID held only as a delegate reports false here.
			return store.get(key) != null;
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage());
		}
		return false;
	}

	@Override
	public void putAttachment(String key, Attachment attach) {
		try {
			store.put(key, attach);
		} catch (Exception e) {
			AttachmentException exp = new AttachmentException(key + " store failed " + e.getMessage(), e);
			FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
		}
	}

	@Override
	public int removeAllAttach() {
		// Counts the keys in both services before clearing them; for example, 3 main keys and 2
		// delegate keys return 5.
		int num = store.getAllKeys().size() + delegateStore.getAllKeys().size();
		store.clearAll();
		delegateStore.clearAll();
		return num;
	}

	@Override
	public Attachment getAttachment(String key) {
		Attachment attach = null;
		try {
			// A failed read is logged and treated as a miss, so the delegate lookup still runs.
			attach = (Attachment) store.get(key);
		} catch (Exception e) {
			AttachmentException exp = new AttachmentException(key + " fetch failed " + e.getMessage(), e);
			FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
		}
		
		if (attach == null) {
			Attachment dele = getDelegateAttachment(key);
			if (dele == null) {
				return null;
			}
			
			// 删除临时存储的文件，并转储
			// 首先，获取当前代理的二进制内容
			byte[] b = dele.getBytes();
			String fileName = dele.getFilename();
			// 其次，用输入流包装二进制内容
			ByteArrayInputStream inputStream = new ByteArrayInputStream(b);
			// attachment的模式
			AttachmentFileBase abstractAttachmentFile = AttachmentFileManager.getManager().createFile(null, inputStream, dele.getAttachmentScope());
			// 然后，进行保存
			Attachment newAttach = new Attachment(dele.getID(), dele.getType(), fileName, abstractAttachmentFile, dele.getWidth(), dele.getHeight(), dele.getAttachmentScope());
			// Storing the rebuilt attachment before deleting the delegate keeps the ID present in
			// one of the services at each step. Removing the delegate also calls remove() on it.
			putAttachment(dele.getID(), newAttach);
			// 最后，移除代理附件
			removeDelegateAttachment(dele.getID());
			
			return newAttach;
		}
		
		return attach;
	}
	
	@Override
	public void removeAttachment(String key) {
		// Goes through getAttachment, so a delegate-only ID is first promoted and then deleted
		// from the main service.
		Attachment attach = getAttachment(key);
		if (attach == null) {
			removeDelegateAttachment(key);// 集群情况下可能会有存在一些delegate文件了
			return;
		}
		try {
			store.delete(key);
		} catch (Exception e) {
			AttachmentException exp = new AttachmentException(key + " remove failed " + e.getMessage(), e);
			FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
		} finally {
			// remove() runs in finally, so the attachment's own cleanup happens even when the
			// service delete fails.
			attach.remove();
		}
	}

	@Override
	public void putDelegateAttachment(String key, Attachment attach) {
		try {
			delegateStore.put(key, attach);
		} catch (Exception e) {
			AttachmentException exp = new AttachmentException(key + " store failed " + e.getMessage(), e);
			FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
		}
	}

	@Override
	public Attachment getDelegateAttachment(String key) {
		try {
			return (Attachment) delegateStore.get(key);
		} catch (Exception e) {
			AttachmentException exp = new AttachmentException(key + " fetch failed " + e.getMessage(), e);
			throw new RuntimeException(exp);
		}
		
	}

	@Override
	public void removeDelegateAttachment(String key) {
		Attachment attach = getDelegateAttachment(key);
		if (attach == null) {
			return;
		}
		try {
			delegateStore.delete(key);
		} catch (Exception e) {
			AttachmentException exp = new AttachmentException(key + " delete failed "+ e.getMessage(), e);
			FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
		} finally {
			attach.remove();
		}
	}

}
