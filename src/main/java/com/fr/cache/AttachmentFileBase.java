/*
 * Locates one stored file by repository and name, and reads, opens and deletes it through the
 * AttachmentFileManager singleton. Setting a file name also resets the repository from that name,
 * replacing any value given to the constructor or to setRepository.
 */
package com.fr.cache;

import com.fr.cache.concept.AttachmentFileProvider;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cache.type.AttachmentScope;
import com.fr.general.CommonIOUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.io.Serializable;

public class AttachmentFileBase implements Serializable {

    private String repository;

    private String fileName;

    private long creationTime;

    public AttachmentFileBase(String repo, String fileName) {
        this.repository = repo;
        this.fileName = fileName;
        // This is when the object is built, not when the file was written.
        this.creationTime = System.currentTimeMillis();
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        //根据文件名重新确定存储目录
        this.getRepo();
    }

    public String getRepository() {
        return repository;
    }

    public String getFileName() {
        return fileName;
    }

    public long getCreateTime() {
        return this.creationTime;
    }

    public byte[] getBytes() {
        return CommonIOUtils.inputStream2Bytes(AttachmentFileManager.getManager().getFile(fileName, repository));
    }

    public InputStream getInput() {
        return AttachmentFileManager.getManager().getFile(fileName, repository);
    }

    public void removeFile() {
        // A null or empty name skips deletion.
        if (StringUtils.isNotEmpty(fileName)) {
            AttachmentFileManager.getManager().deleteFile(fileName, repository);
        }
    }

    //分块文档存放在另一目录下,这里区分分块与普通存储
    private void getRepo() {
        //文件名中含有HOLDER时,目录追加HOLDER
        if (this.fileName.contains(AttachmentScope.HOLDER.getValue())) {
            // A name containing the HOLDER value maps to a HOLDER subfolder of DEFAULT_REPO, and
            // any other name maps to DEFAULT_REPO; the name must be non-null, since contains is
            // called on it.
            this.repository =
                    StableUtils.
                            pathJoin(AttachmentFileProvider.DEFAULT_REPO, AttachmentScope.HOLDER.getValue());
        } else {
            this.repository = AttachmentFileProvider.DEFAULT_REPO;
        }
    }
}
