/*
 * Contract for attachment content addressed by repository and attachment id: create a file from a
 * stream with a scope, then read, copy, check, measure or delete it by id.
 */
package com.fr.cache.concept;

import com.fr.cache.AttachmentFileBase;
import com.fr.cache.type.AttachmentScope;
import com.fr.stable.StableUtils;

import java.io.InputStream;

public interface AttachmentFileProvider {

    /**
     * The default repository, its two segments joined by StableUtils.pathJoin.
     */
    String DEFAULT_REPO = StableUtils.pathJoin("assets", "temp_attach");

    AttachmentFileBase createFile(String repo, InputStream in, AttachmentScope scope);

    boolean deleteFile(String repo, String attachId);

    void copyFile(String sourceRepo, String destRepo, String attachId);

    InputStream getFile(String repo, String attachId);

    boolean exist(String repo, String attachId);

    long getLength(String repo, String attachId);

    String getRepo();
}
