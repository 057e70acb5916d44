/*
 * Static entry points for caching binary attachments. Each method forwards its arguments unchanged
 * to the AttachmentCacheManagerImpl singleton and returns its Attachment; none of them goes
 * through AttachmentCacheManagerFactory.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.types.ValueGetter;

/**
 * 缓存化二进制大数据（CPTLabel、Image、BLOB）的接口
 */
public class AttachmentCacheManager {
	/**
	 * Id and file name become the template id and unique marker of the implementation's
	 * three-argument byte overload, which caches with the default scope.
	 */
	public static Attachment addAttachment(String id, String fileName, byte[] bytes){
		return AttachmentCacheManagerImpl.getInstance().addAttachment(id, fileName, bytes);
	}

	public static Attachment addAttachment(String id, String fileName, ValueGetter<byte[]> getter){
		// Lands in the implementation's getter overload, which passes zero width and height.
		return AttachmentCacheManagerImpl.getInstance().addAttachment(id, fileName, getter);
	}

	/**
	 * 从输入流中读取二进制数据, 然后缓存
	 */
	public static Attachment addAttachment(String tpl, String attributeName, byte[] value, int width, int height){
		// The bytes are passed on as an array; the implementation wraps them in a stream, so value
		// must be non-null.
		return AttachmentCacheManagerImpl.getInstance().addAttachment(tpl, attributeName, value, width, height);
	}

	public static Attachment addAttachmentViaStream(String tpl, String attributeName, AttachmentFileBase file, int width, int height){
		// The implementation builds the Attachment from the file object itself and registers it
		// under the file's name, without going through AttachmentHelper.
		return AttachmentCacheManagerImpl.getInstance().addAttachmentViaStream(tpl, attributeName, file, width, height);
	}

	public static Attachment addAttachment(String tpl, String attributeName, BlobDelegate value, int width, int height){
		return AttachmentCacheManagerImpl.getInstance().addAttachment(tpl, attributeName, value, width, height);
	}

	/**
	 * 获得缓存的二进制数据
	 */
	public static Attachment getAttachment(String fileName){
		return AttachmentCacheManagerImpl.getInstance().getAttachment(fileName);
	}
}
