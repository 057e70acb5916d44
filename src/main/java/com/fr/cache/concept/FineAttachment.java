package com.fr.cache.concept;

import com.fr.cache.type.AttachmentScope;
import com.fr.json.JSONObject;

import java.io.InputStream;
import java.io.Serializable;

/**
 * 附件
 * A file kept for a while under an id, such as an image produced for a report page.
 */
public interface FineAttachment extends Serializable {

    /**
     * The id the attachment is kept under.
     */
    String getID();

    String getType();

    int getWidth();

    int getHeight();

    String getFilename();

    void setFilename(String filename);

    /**
     * @return 文件内容
     */
    byte[] getBytes();

    /**
     * 删除附件文件
     */
    void remove();

    InputStream getInputStream();

    /**
     * @return 前端使用的配置
     */
    JSONObject toConfig();

    /**
     * The scope picks the repository folder for the file and decides whether bulk cleaning deletes
     * it.
     */
    AttachmentScope getAttachmentScope();

    long getCreateTime();

    /**
     * @return 附件文件所在的路径
     */
    String getPath();

    /**
     * @return 附件文件是否存在
     */
    boolean exist();

    String toJSONString();
}
