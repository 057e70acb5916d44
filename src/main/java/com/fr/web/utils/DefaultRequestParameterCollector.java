/*
 * One shared instance serves every caller. Each method returns a new HashMap, empty rather than
 * null when its source gives nothing, and null values are never put into it. No method reads the
 * request body stream itself: the body is taken only from bytes already kept in a request
 * attribute.
 */
package com.fr.web.utils;

import com.fr.general.GeneralUtils;
import com.fr.general.web.ParameterConstants;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestParameterCollector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 默认的请求参数收集: 会话属性、请求属性、请求参数、__parameters__中的json以及缓存的请求体
 */
public class DefaultRequestParameterCollector extends AbstractRequestParameterCollector {

    private static final String INPUT_STREAM_ATTR = "__inputstream__";

    private static final DefaultRequestParameterCollector INSTANCE = new DefaultRequestParameterCollector();

    public static DefaultRequestParameterCollector getInstance() {
        return INSTANCE;
    }

    private DefaultRequestParameterCollector() {
    }

    @Override
    public Map<String, Object> getParametersFromSession(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Passing false means no session is created just to read parameters.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return map;
        }
        // On an invalidated session, getAttributeNames or getAttribute throws
        // IllegalStateException; the attributes read before that remain in the returned map.
        try {
            Enumeration<String> names = session.getAttributeNames();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                Object value = session.getAttribute(name);
                if (value != null) {
                    map.put(name, value);
                }
            }
        } catch (IllegalStateException e) {
            // 会话已失效
        }
        return map;
    }

    @Override
    public Map<String, Object> getParametersFromAttribute(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        Enumeration<String> names = request.getAttributeNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            Object value = request.getAttribute(name);
            if (value != null) {
                map.put(name, value);
            }
        }
        return map;
    }

    @Override
    public Map<String, Object> getParametersFromParameter(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // Values come through WebUtils.getHTTPRequestParameter rather than getParameter, so
            // each value is whatever that helper makes of the raw parameter.
            String value = WebUtils.getHTTPRequestParameter(request, name);
            if (value != null) {
                map.put(name, value);
            }
        }
        return map;
    }

    @Override
    public Map<String, Object> getParametersFromJSON(HttpServletRequest request, Map<String, Object> parameters) {
        // Looks for the JSON in the given map first, then among request parameters, then among
        // request attributes; the first non-null value wins.
        Object json = parameters == null ? null : parameters.get(ParameterConstants.__PARAMETERS__);
        if (json == null) {
            json = request.getParameter(ParameterConstants.__PARAMETERS__);
        }
        if (json == null) {
            json = request.getAttribute(ParameterConstants.__PARAMETERS__);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null || StringUtils.isBlank(json.toString())) {
            return map;
        }
        try {
            String text = json.toString().trim();
            // Text that does not start with a brace is treated as URL-encoded. For example,
            // %7B%22a%22%3A1%7D decodes to {"a":1} and gives the entry a=1.
            if (!text.startsWith("{")) {
                text = URLDecoder.decode(text, "UTF-8");
            }
            Map<String, Object> parsed = GeneralUtils.jsonString2Map(text);
            if (parsed != null) {
                map.putAll(parsed);
            }
        } catch (Exception e) {
            // A failure, such as text that is not JSON or a malformed escape, is only logged at
            // debug level. Because putAll runs after parsing succeeds, the map stays empty in that
            // case.
            FineLoggerFactory.getLogger().debug("parameters not in json: {}", e.getMessage());
        }
        return map;
    }

    /**
     * 已缓存的表单格式(a=1&amp;b=2)请求体中的参数
     */
    @Override
    public Map<String, Object> getParametersFromReqInputStream(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The body must already be stored under __inputstream__ as a byte array; anything else, or
        // zero bytes, gives an empty map.
        Object body = request.getAttribute(INPUT_STREAM_ATTR);
        if (!(body instanceof byte[]) || ((byte[]) body).length == 0) {
            return map;
        }
        String text = new String((byte[]) body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int index = pair.indexOf('=');
            // Skips pairs without = and pairs with an empty name, so a=1&=z&c&b=x%20y gives a=1
            // and b=x y.
            if (index <= 0) {
                continue;
            }
            // A single undecodable pair, such as a=%zz, discards every pair read so far and gives
            // an empty map.
            try {
                // A repeated name keeps its last value, and a= gives an empty string.
                map.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                        URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            } catch (Exception e) {
                // 不是表单格式的内容
                return new HashMap<String, Object>();
            }
        }
        return map;
    }
}
