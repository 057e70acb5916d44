/*
 * Writes errors in a format chosen by device, through HandlerMethodHelper or a HandlerMethod. The
 * string-and-throwable overload is the common path: it resolves the session named by the sessionID
 * request parameter and registers it with SessionLocalManager. It then posts a JSON error for
 * mobile or a page for PC, and builds an ErrorMessage when a throwable is present. The
 * throwable-only, string-only and localized overloads all funnel into it, while FRException logs
 * by error type and hands output to the exception's HandlerMethod.
 */
package com.fr.web.core;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.log.FineLoggerFactory;
import com.fr.message.ErrorMessage;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.record.analyzer.Track;
import com.fr.stable.FRException;
import com.fr.stable.HandlerMethod;
import com.fr.stable.fun.impl.AbstractErrorHandler;
import com.fr.stable.web.SessionProvider;
import com.fr.web.session.SessionLocalManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的报错处理
 *
 *
 */
@EnableMetrics
public class DefaultErrorHandler extends AbstractErrorHandler {

    public DefaultErrorHandler() {
    }

    /**
     * 报错
     *
     * @param request 请求
     * @param response 回应
     * @param t    异常
     */
    public void error(HttpServletRequest request, HttpServletResponse response, Throwable t) {
        // The throwable's message becomes the error text, and the throwable is passed along so an
        // ErrorMessage is still built.
        error(request, response, t.getMessage(), t);
    }

    /**
     * 报错
     *
     * @param request 请求
     * @param response 回应
     * @param errorString   错误信息
     */
    public void error(HttpServletRequest request, HttpServletResponse response, String errorString) {
        // With no throwable, no ErrorMessage is built.
        error(request, response, errorString, null);
    }

    public void error(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t) {
        // The session is registered with SessionLocalManager before any error output is posted.
        String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
        SessionProvider session = SessionPoolManager.getSessionIDInfor(sessionID, SessionProvider.class);
        SessionLocalManager.setSession(session);

        if (WebUtils.getDevice(request).isMobile()) {
            HandlerMethodHelper.postErrorMessageWithJSONObject(request, response, errorString, t);
        } else {
            HandlerMethodHelper.postErrorMessageOnPC(request, response, errorString, t);
        }
        if (t != null){
            // Only errors carrying a throwable produce an ErrorMessage; the returned object is not
            // used here.
            generateErrorMessage(errorString, t);
        }
    }

    @Track
    private static ErrorMessage generateErrorMessage(String errorString, Throwable t) {
        return ErrorMessage.build(errorString, t);
    }

    /**
     * 报错
     *
     * @param request 请求
     * @param response 回应
     * @param e    自定义异常
     */
    public void error(HttpServletRequest request, HttpServletResponse response, FRException e) {
        switch (e.getErrorType()) {
            // ERROR_CODE errors log their cause along with the message; every other type logs the
            // message alone.
            case ERROR_CODE:
                FineLoggerFactory.getLogger().error(e.getMessage(), e.getCause());
                break;
            default:
                FineLoggerFactory.getLogger().error(e.getMessage());
        }
        HandlerMethod handlerMethod = e.getHandler();
        if (handlerMethod == null) {
            // A bare DefaultHandlerMethod has neither weblet nor template path, so on PC it falls
            // through to HandlerMethodHelper.postErrorMessageOnPC.
            handlerMethod = new DefaultHandlerMethod();
        }
        if (WebUtils.getDevice(request).isMobile()) {
            handlerMethod.handlerMethodOnMobile(request, response, e);
        } else {
            // PC output gets the message localized to the request's locale plus the cause; mobile
            // output receives the exception itself.
            handlerMethod.handlerMethodOnPC(request, response, toLocaleVal(request, e), e.getCause());
        }

    }

    /**
     * 报错
     *
     * @param request 请求
     * @param response 回应
     * @param e   可本地化异常
     */
    public void error(HttpServletRequest request, HttpServletResponse response, IntelligenceLocalizedException e) {
        // Text localized for the request's locale becomes the error string, and the exception goes
        // on as the throwable.
        error(request, response, toLocaleVal(request, e), e);
    }

    private String toLocaleVal(HttpServletRequest request, IntelligenceLocalizedException e) {
        return e.toLocaleVal(WebUtils.getLocale(request));
    }
}
