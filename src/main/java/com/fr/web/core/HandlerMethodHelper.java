/*
 * Writes an error to the client as a JSON object, a built-in HTML page, a filled HTML template, a
 * redirect to a report template, or a weblet. Every variant takes its text from messageOf, so the
 * caller's string beats the throwable's message, which beats its class name. The template,
 * redirect and weblet variants fall back to the built-in page when their target is empty or
 * writing fails. None of the methods lets its own write errors escape; they are logged instead.
 */
package com.fr.web.core;

import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.FRException;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 报错信息的输出: pc端的错误页面、模板或weblet, 移动端的json
 */
public class HandlerMethodHelper {

    /**
     * 错误信息在json及模板参数中的名字
     */
    private static final String ERROR_MESSAGE = "errorMsg";
    /**
     * Key for the HTTP status number in the JSON error.
     */
    private static final String ERROR_CODE = "errorCode";
    /**
     * Key for the throwable's class name in the JSON error.
     */
    private static final String ERROR_DETAIL = "errorDetail";

    private HandlerMethodHelper() {
    }

    /**
     * 以json输出错误信息
     */
    public static void postErrorMessageWithJSONObject(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t) {
        try {
            // The code is always 500, whatever the throwable; for example "Timeout" with an
            // IOException gives errorCode 500, errorMsg "Timeout" and errorDetail
            // "java.io.IOException".
            JSONObject jo = JSONObject.create()
                    .put(ERROR_CODE, HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
                    .put(ERROR_MESSAGE, messageOf(errorString, t));
            // Detail is only the class name, never the stack trace.
            if (t != null) {
                jo.put(ERROR_DETAIL, t.getClass().getName());
            }
            WebUtils.printAsJSON(response, jo);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 以json输出异常的信息
     */
    public static void postErrorMessageWithJSONObject(HttpServletRequest request, HttpServletResponse response, FRException e) {
        // The exception's message is also passed as errorString, so messageOf uses it first and
        // falls back to the class name only when that message is null.
        postErrorMessageWithJSONObject(request, response, e == null ? null : e.getMessage(), e);
    }

    /**
     * 输出错误页面
     */
    public static void postErrorMessageOnPC(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t) {
        try {
            response.setContentType("text/html;charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Error</title></head><body>");
            // The message goes through the library's script-replacing filter before being placed
            // inside the markup.
            sb.append("<div class=\"error-message\">").append(StableUtils.replaceScript4Xss(messageOf(errorString, t))).append("</div>");
            sb.append("</body></html>");
            WebUtils.printAsString(response, sb.toString());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 以指定的html模板输出错误页面, 模板中以${errorMsg}取错误信息
     */
    public static void postErrorMessageOnPC(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t, String templatePath) {
        // An empty path writes the built-in page instead of trying to load a template.
        if (StringUtils.isEmpty(templatePath)) {
            postErrorMessageOnPC(request, response, errorString, t);
            return;
        }
        try {
            WebUtils.writeOutTemplate(templatePath, response, createErrorMap(errorString, t));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // If the template can't be written, the built-in page is written in its place.
            postErrorMessageOnPC(request, response, errorString, t);
        }
    }

    /**
     * 转到指定的报表模板(.cpt/.frm)显示错误, 错误信息作为模板参数errorMsg
     */
    public static void postTemplateOnPC(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t, String templatePath) {
        if (StringUtils.isEmpty(templatePath)) {
            postErrorMessageOnPC(request, response, errorString, t);
            return;
        }
        try {
            // Points back to the same servlet; for example context /app, servlet /decision, path
            // err.cpt and message "a b" give /app/decision?viewlet=err.cpt&errorMsg=a+b, with both
            // values URL-encoded as UTF-8.
            String url = request.getContextPath() + request.getServletPath()
                    + "?viewlet=" + URLEncoder.encode(templatePath, "UTF-8")
                    + "&" + ERROR_MESSAGE + "=" + URLEncoder.encode(messageOf(errorString, t), "UTF-8");
            response.sendRedirect(url);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            postErrorMessageOnPC(request, response, errorString, t);
        }
    }

    /**
     * 交给weblet输出错误, 错误信息作为参数errorMsg
     */
    public static void solveWebletOnPC(HttpServletRequest request, HttpServletResponse response, String errorString, Weblet weblet) {
        // Without a weblet the built-in page is written, with no throwable to draw a message from.
        if (weblet == null) {
            postErrorMessageOnPC(request, response, errorString, null);
            return;
        }
        try {
            // The map must be set before dealWeblet so the weblet can read errorMsg; because no
            // throwable is passed, a null or empty errorString becomes an empty string.
            weblet.setParameterMap(createErrorMap(errorString, null));
            weblet.dealWeblet(request, response);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // The weblet's own exception is handed on, so the page shows errorString or, when that
            // is empty, that exception's message.
            postErrorMessageOnPC(request, response, errorString, e);
        }
    }

    private static Map<String, Object> createErrorMap(String errorString, Throwable t) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(ERROR_MESSAGE, messageOf(errorString, t));
        return map;
    }

    /**
     * Picks the text in this order: a non-empty errorString, then the throwable's non-null
     * message, then its class name, else an empty string; for example an empty string with new
     * RuntimeException() gives "java.lang.RuntimeException".
     */
    private static String messageOf(String errorString, Throwable t) {
        if (StringUtils.isNotEmpty(errorString)) {
            return errorString;
        }
        if (t != null && t.getMessage() != null) {
            return t.getMessage();
        }
        return t == null ? StringUtils.EMPTY : t.getClass().getName();
    }
}
