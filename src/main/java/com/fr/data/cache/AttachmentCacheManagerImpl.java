/*
 * Implements the attachment cache provider as an eagerly created singleton that hands most work to
 * AttachmentHelper with the default scope. The three-argument getter overload delegates with zero
 * width and height, and the four-argument byte overload drops its second argument.
 * addAttachmentViaStream instead builds the Attachment itself and registers it in AttachmentSource
 * under the file's name. Lookups go back through AttachmentHelper by file name.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.cache.AttachmentSource;
import com.fr.cache.type.AttachmentScope;
import com.fr.types.ValueGetter;
import com.fr.web.AttachmentHelper;

import java.io.ByteArrayInputStream;

/**
 * 二进制大数据（CPTLabel、Image、BLOB）缓存的实际操作类
 */
public class AttachmentCacheManagerImpl implements AttachmentCacheManagerProvider {
	/**
	 * Created at class load; the private constructor keeps this the only instance.
	 */
	private static final AttachmentCacheManagerImpl INSTANCE = new AttachmentCacheManagerImpl();
	
	public static AttachmentCacheManagerImpl getInstance() {
		return INSTANCE;
	}
	
	/**
	 * 不负责维护TableData，这里全是模板相关的缓存
	 */
	private AttachmentCacheManagerImpl() {
		super();
	}

	/**
	 * 从二进制数据输入流中读取二进制数据, 然后缓存
	 * @param tpl 模板id
	 * @param uniqueMarker 用于确定数据的唯一性的字符串（字段名或者其他标识）
	 * @param value 从结果集中取得的值
	 */
	public Attachment addAttachment(String tpl, String uniqueMarker, byte[] value) {
		return AttachmentHelper.addAttachment(tpl, uniqueMarker, value,
				AttachmentScope.DEFAULT);
	}

	public Attachment addAttachment(String emb, String typeUniqueMark, String fileName, byte[] value) {
		// typeUniqueMark is ignored; emb and fileName become the template id and unique marker.
		return this.addAttachment(emb, fileName, value);
	}


	public Attachment addAttachment(String typeName, String fileName, ValueGetter<byte[]> getter) {
		// Zero width and height are passed because this overload has no size.
		return this.addAttachment(typeName, fileName, getter, 0, 0);
	}

	public Attachment addAttachment(String tpl, String uniqueMarker, byte[] value, int compareWidth, int compareHeight) {
		// value must be non-null, because ByteArrayInputStream throws NullPointerException on a
		// null array.
		return AttachmentHelper.addAttachment(tpl, uniqueMarker, new ByteArrayInputStream(value), compareWidth, compareHeight, AttachmentScope.DEFAULT);
	}

	public Attachment addAttachmentViaStream(String tpl, String attributeName, AttachmentFileBase file, int width, int height) {
		// The file name is both the attachment's name and its key in AttachmentSource, so two
		// files with the same name are put under the same key.
		String fileName = file.getFileName();
		Attachment attach = new Attachment(fileName, tpl, attributeName, file, width, height);
		AttachmentSource.putAttachment(fileName, attach);
		return attach;
	}

	/**
	 * 通过缓存二进制数据输入流缓存图片
	 *
	 * @param tpl          模板id
	 * @param uniqueMarker 用于确定数据的唯一性的字符串（字段名或者其他标识）
	 * @param getter       取值器
	 * @param width        缓存值的宽
	 * @param height       缓存值的高
	 */
	public Attachment addAttachment(String tpl, String uniqueMarker, ValueGetter<byte[]> getter,
									int width, int height){
		return AttachmentHelper.addAttachment(tpl, uniqueMarker, getter, width, height, AttachmentScope.DEFAULT);
	}

	/**
	 * 找到二进制数据的缓存值
	 * @param fileName 缓存值的文件名
	 */
	public Attachment getAttachment(String fileName){
		return AttachmentHelper.getAttachment(fileName);
	}
}
