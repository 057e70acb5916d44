/*
 * Supplies the per-source lookups that NetworkHelper.getHTTPRequestEncodeParameter chains when no
 * plugin handler is registered: request parameter, header, attribute, a JSON-encoded
 * __parameters__ value, session, and a JSON request body. The class keeps no per-request fields,
 * so any state between calls lives on the request itself. The body reader stores the raw bytes
 * under __inputstream__ and sets __STREAMCLOSED__, so later calls here and
 * NetworkHelper.getRequestInputStream reuse that buffer instead of reading the already consumed
 * stream.
 */
package com.fr.data;

import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSON;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestParameterHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DefaultRequestParameterHandler extends AbstractRequestParameterHandler {
    /**
     * Shared instance; the class has no instance fields.
     */
    private static final DefaultRequestParameterHandler INSTANCE = new DefaultRequestParameterHandler();

    public static DefaultRequestParameterHandler getInstance() {

        return INSTANCE;
    }


    @Override
    public Object getParameterFromRequest(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }


    @Override
    public Object getParameterFromAttribute(HttpServletRequest req, String name) {
        return req.getAttribute(name);
    }


    @Override
	public Object getParameterFromHeader(HttpServletRequest req, String name) {
		// Only sessionID is looked up in headers; any other name returns null so the caller falls
		// back to the request parameter.
		if (ComparatorUtils.equals(name, "sessionID")) {
			return getSessionIDFromHeader(req, name);
		}
		return null;
	}


    private Object getSessionIDFromHeader(HttpServletRequest req, String name) {
        if (name == null) {
            return null;
        }
        String headerParameter = req.getHeader(name);
        // A form-urlencoded POST without the header gets the POST_EMPTY_SESSION marker instead of
        // null; NetworkHelper turns that marker into a null result at once, skipping every other
        // source for sessionID.
        if(headerParameter == null && isPostSubmit(req)){
            headerParameter = NetworkHelper.POST_EMPTY_SESSION;
        }
        return headerParameter;
    }


    private boolean isPostSubmit(HttpServletRequest req) {
        String contentType = req.getContentType();
        // Matched by substring, so a value with a suffix such as
        // "application/x-www-form-urlencoded; charset=UTF-8" still counts.
        return (contentType != null && contentType.contains("application/x-www-form-urlencoded"));
    }

    /*
     * request参数在javascript中传递的时候会把整个parameters包装成json字符串的表达方式
     * 这时候需要把它给转换成键值对进行存储
     */
    @Override
    public Object getParameterFromJSONParameters(HttpServletRequest request, String name) {
        Object v = null;

        // 先从请求参数中取__parameters__, 取不到再从属性中取
        String parametersString = request.getParameter("__parameters__");
        if (parametersString == null) {
            Object attribute = request.getAttribute("__parameters__");

            // An attribute of any type is accepted through its toString.
            parametersString = ((attribute == null) ? null : attribute.toString());
        }

        if (parametersString != null) {
            Map<String, Object> parameters = parseJSONMap(parametersString);//解析成键值对
            // SUBJECT is rendered as a template rather than returned raw; any other name is a
            // plain map lookup, null when absent.
            if (ComparatorUtils.equals(name, "SUBJECT")) {
                v = renderMail(name, parameters);
            } else {
                v = parameters.get(name);
            }
        }
        return v;
    }

    /**
     * Text is first decoded with CodeUtils.decodeText; brace-wrapped text is parsed directly by
     * GeneralUtils, otherwise it is URL-decoded as UTF-8 and parsed by the local converter. Empty
     * input or any failure yields an immutable empty map, so a malformed __parameters__ makes
     * every name resolve to null.
     */
    private Map<String, Object> parseJSONMap(String text) {
        if (StringUtils.isEmpty(text)) {
            return Collections.emptyMap();
        }
        try {
            String decode = CodeUtils.decodeText(text);
            if (decode.startsWith("{") && decode.endsWith("}")) {
                return GeneralUtils.jsonString2Map(decode);
            }
            return jsonString2Map(URLDecoder.decode(decode, "UTF-8"));
        } catch (Exception e) {
            return Collections.emptyMap();
        }
    }

    private Map<String, Object> jsonString2Map(String jsonString) throws JSONException {
        // Blank text gives a new mutable empty map, unlike the immutable one from parseJSONMap.
        if (StringUtils.isNotBlank(jsonString)) {
            JSONObject jo = JSONFactory.createJSON(JSON.OBJECT, jsonString);

            return jsonObject2Map(jo);
        } else {
            return new HashMap<String, Object>();
        }
    }

    private Map<String, Object> jsonObject2Map(JSONObject jo) {
        Map valueMap = new HashMap();
        for (Map.Entry<String, Object> entry : jo) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Iterable values become an FArray with each element passed through encodeObject;
            // deeper nesting is not walked, so an inner list element is kept as is.
            if (value instanceof Iterable) {
                FArray array = new FArray<Object>();
                Iterable c = (Iterable) value;
                for (Object obj : c) {
                    array.add(encodeObject(obj));
                }
                value = array;
            } else {
                value = encodeObject(value);
            }
            valueMap.put(key, value);
        }
        return valueMap;
    }

    /**
     * Only strings change: they are URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c", which
     * NetworkHelper.checkURLDecode reverses when decoding is requested. On an encoding error the
     * string falls through unchanged.
     */
    private Object encodeObject(Object obj) {
        if (obj instanceof String) {
            try {
                return URLEncoder.encode((String) obj, "utf-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        return obj;
    }


    /**
     * 如果SUBJECT中有模板参数 根据模板来渲染出具体的SUBJECT
     */
    private Object renderMail(String name, Map parameters) {
        Object value = null;
        try {
            // Rendered with an empty variable map and a fresh Calculator; a non-string value makes
            // the cast throw and, like any render failure, is logged by name and yields null.
            value = TemplateUtils.render((String) parameters.get(name), Collections.emptyMap(), Calculator.createCalculator());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info(name);
            value = null;
        }
        return value;
    }

    @Override
    public Object getParameterFromSession(HttpServletRequest req, String name) {
        Object v = null;
        // getSession(false) never creates a session, so a request without one yields null.
        HttpSession session = req.getSession(false);
        if (session != null) {
            v = session.getAttribute(name);
        }
        return v;
    }


    /*
     * request参数在javascript中传递过来之后, 然后把它包装成整个json字符串
     * 这时候需要把它转换存到http request中
     */
    @Override
    public Object getParameterFromRequestInputStream(HttpServletRequest request, String name) {
        Object v = null;
        try {
            String contentType = request.getContentType();
            if (contentType != null && contentType.startsWith("multipart/form-data")) { // 文件上传时不获取InputStream
                return null;
            }
            // jquery ajax请求成json时 会存在request的inputStream
            if (request.getAttribute("__STREAMCLOSED__") != null) { // 防止多次获取参数重复读取inputStream
                return request.getAttribute(name);
            }
            ServletInputStream sis = request.getInputStream();
            if (sis == null) {
                return v;
            }

            // The whole body is read into memory, which consumes the servlet stream; the marker
            // set next is what prevents a second read.
            byte[] contentBuf = IOUtils.inputStream2Bytes(sis);
            // Set even for an empty body, so later calls return attributes rather than touching
            // the spent stream.
            request.setAttribute("__STREAMCLOSED__", "");

            if (contentBuf == null || contentBuf.length == 0) {
                return v;
            } else {
                request.setAttribute("__inputstream__", contentBuf); // 后面还有用到inputSteam

                // 从流中拿参数, 放到HttpRequest中
                String charset = request.getParameter("__CHARSET__");
                String parameters = null;
                // Without __CHARSET__ UTF-8 is assumed; an unsupported charset name throws and the
                // catch below returns null.
                if (StringUtils.isEmpty(charset)) {
                    parameters = new String(contentBuf, "UTF-8");
                } else {
                    parameters = new String(contentBuf, charset);
                }
                // The body must be a JSON object; anything else throws and null is returned,
                // though the bytes stay stored and the stream stays marked as read.
                JSONObject jo = JSONFactory.createJSON(JSON.OBJECT, parameters);

                //把每个键值对放到request的属性中
                Iterator names = jo.keys();
                // Every top-level key is copied to an attribute, so a later call for any name hits
                // the __STREAMCLOSED__ branch and finds it with getAttribute.
                while (names.hasNext()) {
                    String key = (String) names.next();
                    request.setAttribute(key, jo.opt(key));
                }
                return jo.opt(name);
            }

        } catch (Exception e) {
        } catch (Error error) {

        }
        // Reached after any Exception or Error is swallowed, and for a null input stream.
        return v;
    }
}
