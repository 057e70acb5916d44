/*
 * Base class for attachment downloader plugins. It reports the interface's CURRENT_LEVEL, the same
 * constant used in its @API annotation, and returns Selector.ALWAYS until a subclass overrides
 * selector.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.assist.Selector;
import com.fr.stable.fun.mark.API;

/**
 * 附件下载的基类, 默认对所有请求生效
 */
@API(level = AttachmentDownloader.CURRENT_LEVEL)
public abstract class AbstractAttachmentDownloader extends AbstractProvider implements AttachmentDownloader {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public Selector selector() {
        return Selector.ALWAYS;
    }
}
