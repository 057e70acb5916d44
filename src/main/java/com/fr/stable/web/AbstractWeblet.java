package com.fr.stable.web;

import com.fr.stable.web.referrer.SessionReferrer;
import com.fr.stable.web.referrer.SessionReferrerFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Weblet 抽象基类
 */
public abstract class AbstractWeblet implements Weblet {

    /**
     * session source
     *
     * @return default as INTEGRATION
     */
    protected SessionSource source() {
        // Subclasses override this to tag their sessions; a subclass that does not override it
        // reports INTEGRATION.
        return SessionSource.INTEGRATION;
    }

    /**
     * 生成当前请求的referrer
     *
     * @param request 请求
     * @return referrer
     */
    protected SessionReferrer referrer(HttpServletRequest request) {
        // The referrer is built from the ref_t and ref_c request parameters, so each call yields a
        // new object for this request.
        return SessionReferrerFactory.createReferrer(request);
    }
}
