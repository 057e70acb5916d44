package com.fr.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Mark interface for that default content will be rewritten by report
 * 针对content被重新覆盖的标记接口
 */ 
public interface ContentWriter {
    /**
     * Marker string equal to this interface's fully qualified name.
     */
    final String MARK_STRING = "com.fr.base.ContentWriter";
    /**
     * No-op instance for callers that need a writer but have nothing to rewrite.
     */
    final ContentWriter EMPTY = new ContentWriter() {
        @Override
        public void formWriteContentAction(HttpServletRequest req, HttpServletResponse resp, String sessionID) {
        }
    };

    /**
     * 重写响应请求
     *
     * @param req       请求
     * @param resp      应答 
     * @param sessionID 会话ID 
     */
    void formWriteContentAction(HttpServletRequest req, HttpServletResponse resp,
                                String sessionID);
}
