/*
 * Describes one cached attachment by id, type, file name, size and scope, and hands every content
 * operation to an AttachmentFileBase, which finds the file by repository and name. Reading bytes
 * or a stream, deleting, the creation time and the storage path all go through that file object.
 * Renaming the attachment does not retarget the file object; only the fallback in getBytes does.
 * toConfig and toJSONString expose just the type, id and file name.
 */
package com.fr.cache;

import com.fr.cache.concept.FineAttachment;
import com.fr.cache.exception.AttachmentException;
import com.fr.cache.type.AttachmentScope;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.InputStream;

/**
 * An Attachment stored in the cache.
 */
public class Attachment implements FineAttachment {


    private static final long serialVersionUID = -7473236027008758695L;

    /**
     * JSON keys used by toConfig; they are the only three values it writes.
     */
    public static final String ID = "attach_id";
    public static final String TYPE = "attach_type";
    public static final String NAME = "filename";

    private String id;
    private String type;
    private String filename;
    private int width;
    private int height;
    private AttachmentFileBase attachmentFile;
    private AttachmentScope scope;

    /**
     * Width and height are stored as given and are never checked against the file's content.
     */
    public Attachment(String id, String type, String filename, AttachmentFileBase attachmentFile, int width, int height, AttachmentScope attachmentScope) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.width = width;
        this.height = height;
        this.attachmentFile = attachmentFile;
        this.scope = attachmentScope;
    }

    /**
     * Same as the full constructor, with AttachmentScope.DEFAULT as the scope.
     */
    public Attachment(String id, String type, String filename, AttachmentFileBase attachmentFile, int width, int height) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.width = width;
        this.height = height;
        this.attachmentFile = attachmentFile;
        this.scope = AttachmentScope.DEFAULT;
    }

    /**
     * Width and height default to 0 when they are not supplied.
     */
    public Attachment(String id, String type, String filename, AttachmentFileBase attachmentFile, AttachmentScope attachmentScope) {
        this(id, type, filename, attachmentFile, 0, 0, attachmentScope);
    }

    public Attachment(String id, String type, String filename, AttachmentFileBase attachmentFile) {
        this(id, type, filename, attachmentFile, 0, 0, AttachmentScope.DEFAULT);
    }

	/**
	 * Returns the id.
	 * @return String
	 */
    @Override
    public String getID() {
        return id;
    }

	/**
	 * Returns the type.
	 * @return String
	 */
    @Override
    public String getType() {
        return type;
    }

	/**
	 * @return Returns the width.
	 */
    @Override
    public int getWidth() {
        return width;
    }

	/**
	 * @return Returns the height.
	 */
    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public void setFilename(String filename) {
        // Changes only the reported name; the AttachmentFileBase keeps the name it reads from, so
        // getPath, getBytes and remove are unaffected.
        this.filename = filename;
    }

	/**
	 * 获取文件内容的字节数组
	 * @return byte[]
	 */
    @Override
    public byte[] getBytes() {
        byte[] bt = null;
        try {
            bt = attachmentFile.getBytes();
            //如果没有取到内容，就用id作为文件名重新获取
            if (bt == null || bt.length == 0) {
                // Retargets the file object to the id; setFileName also recomputes its repository,
                // so later getPath, getInputStream and remove calls use the new location too.
                attachmentFile.setFileName(id);
                bt = attachmentFile.getBytes();
            }
        } catch (Exception e) {
            // Failures are logged, not thrown: the caller gets null if the first read failed, or
            // the first read's empty result if only the retry failed.
            AttachmentException attachmentException = new AttachmentException("Attachment getBytes error " + e.getMessage(), e);
            FineLoggerFactory.getLogger().error(attachmentException.getMessage(), attachmentException);
        }
        return bt;
    }

    @Override
    public void remove() {
        attachmentFile.removeFile();
    }

    @Override
    public InputStream getInputStream() {
        return attachmentFile.getInput();
    }

    @Override
    public JSONObject toConfig() {
        // Width, height and scope are not carried in this config.
        return new JSONObject().put(Attachment.TYPE, this.getType()).put(Attachment.ID, this.getID())
                .put(Attachment.NAME, this.getFilename());
    }

    @Override
    public AttachmentScope getAttachmentScope() {
        return scope;
    }

    @Override
    public long getCreateTime() {
        return this.attachmentFile.getCreateTime();
    }

    @Override
    public String getPath() {
        // Example: repository R and file name N give the joined path R/N; exist checks that same
        // path.
        return StableUtils.pathJoin(attachmentFile.getRepository(), attachmentFile.getFileName());
    }

    @Override
    public boolean exist() {
        return ResourceIOUtils.exist(this.getPath());
    }

    @Override
    public String toJSONString() {
        return toConfig().toString();
    }
}
