package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.types.ValueGetter;

/**
 * 缓存大数据的实际操作接口
 */
public interface AttachmentCacheManagerProvider {

	/**
	 * 从二进制数据输入流中读取二进制数据, 然后缓存
	 * @param typeName 模板id
	 * @param typeUniqueMark 用于确定数据的唯一性的字符串（字段名或者其他标识）
	 * @param value 从结果集中取得的值
	 */
	public Attachment addAttachment(String typeName, String typeUniqueMark, byte[] value);

	/**
	 * AttachmentCacheManagerImpl ignores typeUniqueMark here and uses fileName as the unique
	 * marker.
	 */
	public Attachment addAttachment(String typeName, String typeUniqueMark, String fileName, byte[] value);


	/**
	 * AttachmentCacheManagerImpl passes zero width and height for this overload.
	 */
	public Attachment addAttachment(String typeName, String fileName, ValueGetter<byte[]> getter);

	

	/**
	 * 通过缓存二进制数据输入流缓存图片
	 * @param typeName 模板id
	 * @param typeUniqueMark 用于确定数据的唯一性的字符串（字段名或者其他标识）
	 * @param value 从结果集中取得的值
	 * @param compareWidth 缓存值的宽
	 * @param compareHeight 缓存值的高
	 */
	public Attachment addAttachment(String typeName, String typeUniqueMark, byte[] value,
			int compareWidth, int compareHeight);

	/**
	 * 通过缓存二进制数据输入流缓存图片
	 * @param typeName 模板id
	 * @param typeUniqueMark 用于确定数据的唯一性的字符串（字段名或者其他标识）
	 * @param value 从结果集中取得的值
	 * @param compareWidth 缓存值的宽
	 * @param compareHeight 缓存值的高
	 */
	public Attachment addAttachment(String typeName, String typeUniqueMark, ValueGetter<byte[]> value,
			int compareWidth, int compareHeight);

	/**
	 * Caches an already built file rather than raw bytes. AttachmentCacheManagerImpl registers it
	 * under the file's own name.
	 */
	public Attachment addAttachmentViaStream(String tpl, String attributeName, AttachmentFileBase value, int compareWidth, int compareHeight);

	/**
	 * 找到二进制数据的缓存值
	 * @param fileName 缓存值的文件名
	 */
	public Attachment getAttachment(String fileName);
}
