/*
 * Pluggable attachment download type: download serves the named attachments of a session through
 * the servlet response, and createDownloadScript builds the client script for a reportlet.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Selectable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自定义附件下载种类
 */
public interface AttachmentDownloader extends Selectable {
    String XML_TAG = "AttachmentDownloader";

    int CURRENT_LEVEL = 1;

    void download(HttpServletRequest req, HttpServletResponse resp, String sessionID, String[] attachmentNames) throws Exception;

    String createDownloadScript(String reportletName);
}
