package com.fr.startup.web;

import com.fr.base.ServerConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;
import com.fr.third.springframework.core.MethodParameter;
import com.fr.third.springframework.core.annotation.AnnotationUtils;
import com.fr.third.springframework.web.HttpMediaTypeNotAcceptableException;
import com.fr.third.springframework.web.context.request.NativeWebRequest;
import com.fr.third.springframework.web.context.request.ServletWebRequest;
import com.fr.third.springframework.web.method.support.HandlerMethodReturnValueHandler;
import com.fr.third.springframework.web.method.support.ModelAndViewContainer;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSONPMethodProcessor implements HandlerMethodReturnValueHandler {

    public static final String CALLBACK = "callback";

    /**
     * Whether the given {@linkplain MethodParameter method return type} is
     * supported by this handler.
     *
     * @param returnType the method return type to check
     * @return {@code true} if this handler supports the supplied return type;
     * {@code false} otherwise
     */
    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // The annotation applies whether it is on the controller class or on the single handler
        // method.
        return (AnnotationUtils.findAnnotation(returnType.getContainingClass(),
                JSONPResponseBody.class) != null) || (returnType.getMethodAnnotation(
                JSONPResponseBody.class) != null);
    }

    /**
     * Handle the given return value by adding attributes to the model and
     * setting a view or setting the
     * {@link ModelAndViewContainer#setRequestHandled} flag to {@code true}
     * to indicate the response has been handled directly.
     *
     * @param returnValue  the value returned from the handler method
     * @param returnType   the type of the return value. This type must have
     *                     previously been passed to
     *                     {@link #supportsReturnType(MethodParameter)}
     *                     and it must have returned {@code true}.
     * @param mavContainer the ModelAndViewContainer for the current request
     * @param webRequest   the current request
     * @throws IOException if the return value handling results in an I/O error
     * @throws HttpMediaTypeNotAcceptableException if the media type is not acceptable
     */
    @Override
    public void handleReturnValue(Object returnValue, MethodParameter returnType,
                                  ModelAndViewContainer mavContainer, NativeWebRequest webRequest) throws IOException, HttpMediaTypeNotAcceptableException {
        // The body is written directly, so no view is resolved.
        mavContainer.setRequestHandled(true);
        // These casts assume a servlet request; any other NativeWebRequest fails with
        // ClassCastException.
        handleJsonpRequest(returnValue, ((ServletWebRequest) webRequest).getRequest(),
                ((ServletWebRequest) webRequest).getResponse());

    }

    /**
     * 处理JsonpRequest
     */
    public void handleJsonpRequest(Object result, HttpServletRequest req, HttpServletResponse resp) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            String callback = WebUtils.getHTTPRequestParameter(req, CALLBACK);
            // 回调名只允许是 JavaScript 标识符，防止脚本注入
            if (StringUtils.isEmpty(callback) || !callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
                callback = CALLBACK;
            }

            // The encoding is set before getWriter(), because the writer's charset is fixed once
            // it is obtained.
            resp.setCharacterEncoding(ServerConfig.getInstance().getServerCharset());
            resp.setContentType("text/plain;charset=" + ServerConfig.getInstance().getServerCharset());
            StringBuffer sb = new StringBuffer();
            // Callback "cb" with result {"a":1} gives cb({"a":1}). A null result gives cb(null).
            sb.append(callback).append("(").append(objectMapper.writeValueAsString(result)).append(")");
            PrintWriter writer = resp.getWriter();
            writer.write(sb.toString());
            writer.flush();
        } catch (Exception e) {
            // Serialization and write failures are only logged, so the client may receive an empty
            // or partial body.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
