/*
 * Static helpers for servlet request handling: reading request parameters and the client address,
 * writing JSON, strings and rendered templates to the response with a content type picked from the
 * path suffix, and building HTML link tags for imported CSS and JS. The main path is
 * parameters4SessionIDInfor, which merges parameters from session, attributes, query, JSON and
 * body through a pluggable collector. It then pins user-related names to server-side values and
 * adds the user decoded from a JWT token. The print and AutoClose helpers close their writer, so
 * they must be the last output, while the plain flush variants write to a writer the caller owns.
 */
package com.fr.web.utils;

import com.fr.BaseWebUtils;
import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.cache.type.AttachmentScope;
import com.fr.cert.token.Claims;
import com.fr.config.ConfigContext;
import com.fr.data.NetworkHelper;
import com.fr.general.FArray;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.web.ParameterConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONHolder;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.security.JwtUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Format;
import com.fr.state.SateVariableManager;
import com.fr.web.AttachmentHelper;
import com.fr.web.ImportJsCssProvider;
import com.fr.web.ResourceType;
import com.fr.web.middle.SimpleUser;

import java.awt.Image;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WebUtils {
    /**
     * The class holds no state and only exposes static methods, so the private constructor keeps
     * it from being instantiated.
     */
    private WebUtils() {
    }

    /**
     * 由登录用户信息补充的参数名, 只能来自服务端(session、attribute或登录用户)
     */
    private static final String[] USER_PARAMETER_NAMES = {
            "fine_username", "fr_username", "fine_display_name",
            "fine_position", "fr_userposition", "fine_role", "fr_authority"
    };

    /**
     * 获取HTTP的请求参数值
     *
     * @param request
     * @param name
     * @return
     */
    public static String getHTTPRequestParameter(HttpServletRequest request, String name) {
        // Single-name lookup; the varargs overload below accepts several alternative names for the
        // same value.
        return NetworkHelper.getHTTPRequestParameter(request, name);
    }

    public static String getHTTPRequestParameter(HttpServletRequest request, String... names) {
        return NetworkHelper.getHTTPRequestParameter(request, names);
    }

    public static boolean getHTTPRequestBoolParameter(HttpServletRequest request, String name) {
        return NetworkHelper.getHTTPRequestBoolParameter(request, name);
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest request, String name) {
        // Uses -1 as the default, so callers cannot tell an explicit -1 from a missing parameter.
        return getHTTPRequestIntParameter(request, name, -1);
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest request, String name, int dft) {
        return NetworkHelper.getHTTPRequestIntParameter(request, name, dft);
    }

    /**
     * 返回报表名
     *
     * @param request
     * @return
     */
    public static String getReportTitleFromRequest(HttpServletRequest request) {
        // The names are tried in a fixed order (viewlet, viewlets, reportlet, reportlets,
        // resultlet), and the first one whose lookup is not null wins. An empty string counts as
        // found, because only null moves on to the next name.
        String reportlet = getHTTPRequestParameter(request, "viewlet");

        if (reportlet == null) {
            reportlet = getHTTPRequestParameter(request, "viewlets");
        }
        if (reportlet == null) {
            reportlet = getHTTPRequestParameter(request, "reportlet");
        }
        if (reportlet == null) {
            reportlet = getHTTPRequestParameter(request, "reportlets");
        }
        if (reportlet == null) {
            reportlet = getHTTPRequestParameter(request, "resultlet");
        }
        return reportlet;
    }


    /**
     * 创建Servlet的URL
     *
     * @param request curr req
     * @return 返回url servlet
     */
    public static String createServletURL(HttpServletRequest request) {
        return NetworkHelper.createServletURL(request);
    }

    /**
     * 创建输出流
     *
     * @param response http
     * @return printWriter
     * @throws IOException 写出时发生错误
     */
    public static PrintWriter createPrintWriter(HttpServletResponse response) throws IOException {
        return NetworkHelper.createPrintWriter(response);
    }

    /**
     * 返回成功提示信息. 自动默认关闭对象. 对象参数传递为JSONObject
     *
     * @param request  req
     * @param response resp
     */
    public static void flushSuccessMessageAutoClose(HttpServletRequest request, HttpServletResponse response, JSONObject jo) throws Exception {
        // Writes through printAsJSON, which closes the response writer, so nothing more can be
        // written to this response afterwards.
        printAsJSON(response, jo);
    }

    /**
     * 返回成功信息
     *
     * @param request  req
     * @param response resp
     */
    public static void flushSuccessMessageAutoClose(HttpServletRequest request, HttpServletResponse response, JSONArray ja) throws Exception {
        printAsJSON(response, ja);
    }

    /**
     * 返回成功信息
     *
     * @param request
     * @param response
     * @param out
     * @throws Exception
     */
    public static void flushSuccessMessage(HttpServletRequest request, HttpServletResponse response, PrintWriter out, JSONArray ja) throws Exception {
        // Writes to a writer the caller owns and neither flushes nor closes it, so several outputs
        // can share one writer.
        out.print(ja.toString());
    }

    /**
     * 返回成功信息
     *
     * @param request
     * @param response
     * @param out
     * @throws Exception
     */
    public static void flushSuccessMessage(HttpServletRequest request, HttpServletResponse response, PrintWriter out, JSONObject jo) throws Exception {
        out.print(jo.toString());
    }

    /**
     * 返回失败信息
     *
     * @param request       req
     * @param response      resp
     * @param errorCode     错误码
     * @param errorMsgKey   错误描述
     * @throws Exception 输出错误信息时的错误
     */
    public static void flushFailureMessageAutoClose(HttpServletRequest request, HttpServletResponse response, int errorCode, String errorMsgKey) throws Exception {
        // Passes a null paraMap, so the error object carries only errorCode and errorMsg.
        flushFailureMessageAutoClose(request, response, errorCode, errorMsgKey, null);
    }

    /**
     * 返回失败信息
     *
     * @param request   req
     * @param response  resp
     * @param errorCode 错误码
     * @param errorMsg  错误描述
     * @param paraMap   补充参数
     * @throws Exception 输出错误信息的错误
     */
    public static void flushFailureMessageAutoClose(HttpServletRequest request, HttpServletResponse response, int errorCode, String errorMsg, JSONObject paraMap) throws Exception {

        // Rejects an empty description before anything is written, so on this exception the
        // response body is still untouched.
        if (StringUtils.isEmpty(errorMsg)) {
            throw new IllegalArgumentException("The description of error code cannot be empty!");
        }
        // The error object is printed through printAsJSON, which flushes and closes the writer.
        printAsJSON(response, generateErrorCodeObject(errorCode, errorMsg, paraMap));
    }


    /**
     * 返回失败信息
     *
     * @param request
     * @param errorCode 错误码
     * @param errorMsg  错误描述
     * @param paraMap   补充参数
     * @throws Exception 输出错误信息时的错误
     */
    public static void flushFailureMessage(HttpServletRequest request, PrintWriter out, int errorCode, String errorMsg, JSONObject paraMap) throws Exception {

        if (StringUtils.isEmpty(errorMsg)) {
            throw new IllegalArgumentException("The description of error code cannot be empty!");
        }
        // Same JSON as the AutoClose variant, but it goes to the given writer, which stays open
        // for the caller.
        out.print(generateErrorCodeObject(errorCode, errorMsg, paraMap).toString());

    }


    private static JSONObject generateErrorCodeObject(int errorCode, String errorMsg, JSONObject paraMap) throws Exception {
        // errorCode and errorMsg go in first; the extra entries are copied after them, so a
        // paraMap key named "errorCode" or "errorMsg" replaces the built-in value.
        JSONObject jsonObject = JSONObject.create().put("errorCode", errorCode).put("errorMsg", errorMsg);
        if (paraMap != null) {
            Iterator iter = paraMap.keys();
            while (iter.hasNext()) {
                // Keys are turned into strings with objectToString, and the same string is used to
                // read the value back from paraMap.
                String next = GeneralUtils.objectToString(iter.next());
                jsonObject.put(next, paraMap.get(next));
            }
        }
        return jsonObject;
    }


    /**
     * 创建输出流
     *
     * @param response   resp
     * @param deviceType device
     * @return printWriter
     * @throws IOException 写出时发生错误
     */
    public static PrintWriter createPrintWriter(HttpServletResponse response, String deviceType) throws IOException {
        // The overload with deviceType lets the helper create a writer suited to the requesting
        // device; printAsString uses the plain overload.
        return NetworkHelper.createPrintWriter(response, deviceType);
    }


    /**
     * 以json格式输出
     *
     * @param response   resp
     * @param jsonObject json
     * @throws Exception 输出错误信息时的错误
     */
    public static void printAsJSON(HttpServletResponse response, JSONObject jsonObject) throws Exception {
        printAsString(response, jsonObject.toString());
    }

    /**
     * 以JSON格式输出
     *
     * @param response   resp
     * @param jsonArray list
     */
    public static void printAsJSON(HttpServletResponse response, JSONArray jsonArray) throws Exception {
        printAsString(response, jsonArray.toString());
    }

    /**
     * 输出字符串
     *
     * @param response resp
     * @param val      输出的字符串(json)
     */
    public static void printAsString(HttpServletResponse response, String val) throws Exception {
        // Create, write, flush, then close: the flush pushes the text out before close, and the
        // close ends the writer, so each call must be the last write to the response.
        PrintWriter out = createPrintWriter(response);
        out.print(val);
        out.flush();
        out.close();
    }


    /**
     * 将对象转化成可序化为JSON的对象
     *
     * @param objToJSONable
     * @return
     */
    public static Object object2JSONable(Object objToJSONable) throws JSONException {
        // -1 for both sizes makes any Image take the unsized attachment branch in the overload
        // below.
        return object2JSONable(objToJSONable, -1, -1);
    }

    /**
     * 用于将对象转化为相应的JSON字符串
     *
     * @param objToJSONable 转化为json格式字符串的对象
     * @param width         图片宽
     * @param height        图片高
     * @return 如果objToJSONable为Java Date 对象, 则返回json格式的{date_milliseconds:Date.getTime()},
     * 如果objToJSONable为Image对象 , 则返回AttachmentHelper.addAttachment的结果
     * 默认情况下 , 则调用json工具来返回json格式字符串
     */
    public static Object object2JSONable(Object objToJSONable, int width, int height) throws JSONException {

        // Dates become an object holding only the epoch milliseconds, e.g. a Date at 1000 ms after
        // the epoch gives {"date_milliseconds":1000}.
        if (objToJSONable instanceof Date) {
            return new JSONObject().put("date_milliseconds", new Long(((Date) objToJSONable).getTime()));
        } else if (objToJSONable instanceof Image) {
            // Only when both sizes are positive is the image stored as a PNG at that size; with -1
            // or 0 for either size it goes to the default attachment call below. Either way the
            // attachment config is returned instead of the image.
            if (height > 0 && width > 0) {
                return AttachmentHelper.addAttachment((Image) objToJSONable, "png", width,
                        height, AttachmentScope.DEFAULT).toConfig();

            }
            return AttachmentHelper.addAttachment((Image) objToJSONable, AttachmentScope.DEFAULT).toConfig();
        } else if (objToJSONable instanceof Double) {
            // Infinite and NaN doubles are turned into strings because JSON numbers cannot express
            // them. Finite doubles fall through to JSONHolder.hold like any other value.
            if (((Double) objToJSONable).isInfinite() || ((Double) objToJSONable).isNaN()) {
                return GeneralUtils.objectToString(objToJSONable);
            }
        } else if (objToJSONable instanceof Float) {
            // Same rule as for Double: only infinite or NaN floats are turned into strings.
            if (((Float) objToJSONable).isInfinite() || ((Float) objToJSONable).isNaN()) {
                return GeneralUtils.objectToString(objToJSONable);
            }
        } else if (objToJSONable instanceof FArray) {
            // FArray values are returned unchanged, without being wrapped by JSONHolder.
            return objToJSONable;
        }
        return JSONHolder.hold(objToJSONable);
    }


    /**
     * 输出模板文件, 不带替换参数.
     *
     * @param path     模版路径
     * @param response resp
     * @throws IOException IO错误
     */
    public static void dealWithTemplate(String path, HttpServletResponse response) throws IOException {
        // An empty map means the template is written without any substituted values.
        writeOutTemplate(path, response, Collections.emptyMap());
    }


    /**
     * 输出解释后的模板文件.
     *
     * @param path     文件路径
     * @param response resp
     * @param map      map
     * @throws IOException IO异常
     */
    public static void writeOutTemplate(String path, HttpServletResponse response, Map map) throws IOException {
        // In debug mode the style and script files are reloaded before each render, so edits to
        // them show up without a restart.
        if (StableUtils.isDebug()) {
            StableFactory.refreshTypeStyleFiles();
            StableFactory.refreshJavaScriptFiles();
        }
        PrintWriter pw = createPrintWriter(response);

        // The content type follows the template path suffix, e.g. a path ending in .html is sent
        // as text/html with the server charset.
        setResourceContentType(path, response);

        // The template is rendered with the map straight into the writer, which is then flushed
        // and closed.
        TemplateUtils.dealWithTemplate(path, pw, map);

        pw.flush();
        pw.close();
    }

    /**
     * 检查资源路径是否合法
     *
     * @param path uri路径
     * @return 是否合法
     */
    @Deprecated
    public static boolean invalidResourcePath(String path) {
        return BaseWebUtils.invalidResourcePath(path);
    }


    /**
     * 设置http response中的content type
     *
     * @param url      URL
     * @param response RESP
     */
    public static ResourceType setResourceContentType(String url, HttpServletResponse response) {
        // A blank url returns NONE without setting any content type on the response.
        if (StringUtils.isBlank(url)) {
            return ResourceType.NONE;
        }
        // The whole url is lower-cased, not just its suffix, so "A.PNG" matches the ".png" branch;
        // the variable named extension holds the full path.
        String extension = url.toLowerCase();
        return getResourceType(response, extension);
    }

    private static ResourceType getResourceType(HttpServletResponse response, String extension) {
        // The server charset is added only to the text types (js, json, css, xml, html and the
        // default).
        String encode = ServerConfig.getInstance().getServerCharset();
        // Return value by branch: js, json, map, css and html give FILE; xml and any unmatched
        // path give NONE; the remaining listed types fall out of the chain to OTHER.
        if (extension.endsWith(".png")) {
            response.setContentType("image/png");
        } else if (extension.endsWith(".gif")) {
            response.setContentType("image/gif");
        } else if (extension.endsWith(".jpg")) {
            response.setContentType("image/jpeg");
        } else if (extension.endsWith(".js")) {
            response.setContentType("text/javascript;charset=" + encode);
            return ResourceType.FILE;
        } else if (extension.endsWith(".json")) {
            response.setContentType("text/plain;charset=" + encode);
            return ResourceType.FILE;
        } else if (extension.endsWith(".map")) {
            return ResourceType.FILE;
        } else if (extension.endsWith(".css")) {
            response.setContentType("text/css;charset=" + encode);
            return ResourceType.FILE;
        } else if (extension.endsWith(".xml")) {
            response.setContentType("text/xml;charset=" + encode);
            return ResourceType.NONE;
        } else if (extension.endsWith(".swf")) {
            response.setContentType("application/x-shockwave-flash");
        } else if (extension.endsWith(".jnlp")) {
            response.setContentType("application/x-java-jnlp-file");
        } else if (extension.endsWith(".xls")) {
            response.setContentType("application/vnd.ms-excel");
        } else if (extension.endsWith(".exe")) {
            response.setContentType("application/x-msdownload");
            // Executables are sent as an attachment under a fixed file name, whatever the
            // requested path was called.
            response.setHeader("extension", "exe");
            response.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
        } else if (extension.endsWith(".ttf")) {
            response.setContentType(".ttf");
        } else if (extension.endsWith(".eot")) {
            response.setContentType(".eot");
        } else if (extension.endsWith(".woff")) {
            response.setContentType(".woff");
        } else if (extension.endsWith(".cur")) {
            response.setContentType(".cur");
        } else if (extension.endsWith(".htc")) {
            response.setContentType("text/x-component");
        } else {
            // Any path not matched above is sent as text/html; only a path ending in ".html"
            // counts as FILE, and every other one gives NONE.
            if (extension.endsWith(".html")) {
                response.setContentType("text/html;charset=" + encode);
                return ResourceType.FILE;
            }
            response.setContentType("text/html;charset=" + encode);
            return ResourceType.NONE;
        }
        return ResourceType.OTHER;
    }

    /**
     * 创建SessionIDParameter的map，将请求中除reportlet、format、op以外的参数装入map中.
     *
     * @param request
     * @return map
     */
    public static Map createSessionIDParameterMap(HttpServletRequest request) throws Exception {
        // Each parameter name gives one entry, and its value comes from getHTTPRequestParameter,
        // so a name that appears several times is stored once.
        Map dealMap = new HashMap();
        Enumeration keys = request.getParameterNames();

        while (keys.hasMoreElements()) {
            String parameterName = (String) keys.nextElement();
            // Blank names and reportlet, format and op are skipped; the match ignores case, so
            // "OP" is skipped as well.
            if (StringUtils.isBlank(parameterName) || isSpecificParameters(parameterName)) {
                continue;
            }
            dealMap.put(parameterName, getHTTPRequestParameter(request, parameterName));
        }

        return dealMap;
    }

    private static boolean isSpecificParameters(String parameterName) {
        return "reportlet".equalsIgnoreCase(parameterName) || "format".equalsIgnoreCase(parameterName) ||
                "op".equalsIgnoreCase(parameterName);
    }


    /**
     * 对保存在session中的map处理
     * <p/>
     * Map中值为JSONObject的项会被展开, 其中的键值一并放入结果中
     *
     * @param map 包含用express传来的完全参数Map, 或者JSONObject参数
     * @return 合并后去除内置参数的Map
     */
    public static Map<String, Object> dealWithExecuteParamMap(Map<String, Object> map) {

        // A null input map yields an empty result, after the built-in names are removed.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (map != null) {

            for (String key : map.keySet()) {

                Object obj = map.get(key);

                // The entries of a JSONObject value are copied to the top level. The JSONObject
                // itself is also kept under its own key by the putAll below.
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    for (Map.Entry entry : jsonObject) {
                        String entryKey = (String) entry.getKey();
                        resultMap.put(entryKey, jsonObject.getValue(entryKey));
                    }
                }
            }

            // 将之前的所有参数一起放入
            resultMap.putAll(map);
        }

        // Every name in ParameterConstants.ALL is removed from the merged result, including names
        // that came from inside an expanded JSONObject.
        for (int i = 0; i < ParameterConstants.ALL.length; i++) {
            if (resultMap.containsKey(ParameterConstants.ALL[i])) {
                resultMap.remove(ParameterConstants.ALL[i]);
            }
        }

        return resultMap;

    }

    /**
     * 获取WEB-INF路径
     */
    public static String getWebINFPath(ServletContext context) {
        return BaseWebUtils.getWebINFPath(context);
    }

    public static Map<String, Object> parameters4SessionIDInforContainMPCache(HttpServletRequest httpRequest) {
        Map<String, Object> ret = WebUtils.parameters4SessionIDInfor(httpRequest);
        // getSession(false) does not create a session, so a request without one skips the mobile
        // cache.
        HttpSession httpSession = httpRequest.getSession(false);
        if (httpSession != null) {
            Object mobileParam = httpSession.getAttribute("__FR_MOBILE_PARAM_CACHE__");
            if (mobileParam != null) {
                // Cached mobile parameters override the request-derived values with the same keys.
                // The attribute is removed right away, so the cache is used by one request only.
                ret.putAll((Map) mobileParam);
                httpSession.removeAttribute("__FR_MOBILE_PARAM_CACHE__");
            }
        }
        return ret;
    }

    /**
     * 从 request 中获取参数
     *
     * @param request
     * @return
     */
    public static Map<String, Object> parameters4SessionIDInfor(HttpServletRequest request) {
        // 返回的参数Map
        Map<String, Object> parameters = new HashMap<String, Object>();
        // A null request yields an empty map, with not even the __locale__ entry.
        if (request == null) {
            return parameters;
        }
        // extra core
        ExtraClassManagerProvider provider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        // A RequestParameterCollector registered through the plugin extra core is preferred;
        // without a provider or registration the default collector is used.
        RequestParameterCollector collector = null;
        if (provider != null) {
            collector = (RequestParameterCollector) provider.getSingle("RequestParameterCollector");
        }
        if (collector == null) {
            collector = DefaultRequestParameterCollector.getInstance();
        }
        // session
        parameters.putAll(collector.getParametersFromSession(request));
        // attribute
        parameters.putAll(collector.getParametersFromAttribute(request));
        // The snapshot is taken after the session and attribute sources and before any
        // client-supplied source. It is the only place the user parameter names below take their
        // values from.
        Map<String, Object> serverParameters = new HashMap<String, Object>(parameters);
        // parameter
        parameters.putAll(collector.getParametersFromParameter(request));
        // json
        parameters.putAll(collector.getParametersFromJSON(request, parameters));
        // request input stream
        parameters.putAll(collector.getParametersFromReqInputStream(request));
        // 用户相关参数只保留服务端提供的值
        for (String userParameterName : USER_PARAMETER_NAMES) {
            // Each user-related name is removed and then restored only from the server-side
            // snapshot, so a value sent in the query, JSON or body never survives.
            parameters.remove(userParameterName);
            if (serverParameters.containsKey(userParameterName)) {
                parameters.put(userParameterName, serverParameters.get(userParameterName));
            }
        }

        // locale
        parameters.put("__locale__", getLocale(request));
        // Filter parameters are stripped unless the map carries __redirect_from, for example a
        // value that came from the session or the request.
        if (parameters.get("__redirect_from") == null) {
            String[] filterParameters = BaseSessionFilterParameterManager.getFilterParameters();
            for (int i = 0; i < filterParameters.length; i++) {
                parameters.remove(filterParameters[i]);
            }
        }

        // Without a token that parses to a user, the map is returned as built above, keeping any
        // server-side user values.
        SimpleUser simpleUser = getCurrentSimpleUserFromRequest(request);
        if (simpleUser == null) {
            return parameters;
        }

        // 补充用户的相关参数(fine_display_name, fine_position, fine_username, fine_role)
        UserDetailInfo userDetailInfo = UserInfoHandleFactory.getUserDetailInfo();
        // When a user is found, its values overwrite the session and attribute values kept for the
        // same user names.
        dealWithDetailUserInfo(simpleUser, userDetailInfo, parameters);

        return parameters;
    }

    /**
     * 到了这一步,说明已经得到了登录用户名
     *
     * @param user       user
     * @param detailInfo detailInfo
     * @param map        参数的Map
     */
    private static void dealWithDetailUserInfo(SimpleUser user, UserDetailInfo detailInfo, Map<String, Object> map) {
        // 这里已经得到了用户名,现在需要去找用户名对应的其他信息
        String userName = user.getUsername();
        // Both values come from the JWT claims (subject and description), so the display name may
        // be null if the token holds none.
        String displayName = user.getDisplayName();

        // The name is stored under both the fine_ and fr_ keys, so readers of either name get the
        // same value.
        map.put("fine_username", userName);
        map.put("fr_username", userName);
        map.put("fine_display_name", displayName);

        // Position and role are only set when a detail provider exists and it returns non-null
        // arrays; otherwise any earlier values for those keys remain.
        if (detailInfo != null) {
            FArray position = detailInfo.getDepartmentAndPost(userName);
            FArray authority = detailInfo.getCustomRole(userName);
            if (position != null) {
                map.put("fine_position", position);
                map.put("fr_userposition", position);
            }
            if (authority != null) {
                map.put("fine_role", authority);
                map.put("fr_authority", authority);
            }
        }
    }

    /**
     * 依次从cookie(配置允许时)、参数、header、cookie中获取token
     *
     * @return token
     */
    private static String getToken(HttpServletRequest request) {

        // The cookie is checked first only when the server config enables it; otherwise it is the
        // last resort after the parameter and the header.
        if (ServerConfig.getInstance().isTokenFromCookie()) {
            String token = NetworkHelper.getTokenFromCookie(request);
            if (!StringUtils.isEmpty(token)) {
                return token;
            }
        }


        String tokenParam = NetworkHelper.getTokenFromParameter(request);
        if (!StringUtils.isEmpty(tokenParam)) {
            return tokenParam;
        }

        String tokenHeader = NetworkHelper.getTokenFromHeader(request);
        if (!StringUtils.isEmpty(tokenHeader)) {
            return tokenHeader;
        }

        // The result of this final cookie lookup is returned as it is, even if it is empty.
        return NetworkHelper.getTokenFromCookie(request);

    }

    /**
     * @param request req
     * @return 当前用户
     */
    private static SimpleUser getCurrentSimpleUserFromRequest(HttpServletRequest request) {
        // Any failure while reading or parsing the token is logged at info level and gives null,
        // so an invalid or unreadable token is treated the same as no login.
        try {

            String token = getToken(request);

            // A blank token skips parsing and returns null without logging.
            if (StringUtils.isNotBlank(token)) {
                Claims claims = JwtUtils.parseJWT(token);

                String userName = claims.getSubject();
                String displayName = claims.getDescription();
                return SimpleUser.create(userName, displayName);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info("can't find username from request: {}", e.getMessage());
        }
        return null;
    }


    public static String getOriginalURL(HttpServletRequest req) {
        return NetworkHelper.getOriginalURL(req);
    }

    /**
     * 获取访问者IP
     * <p/>
     * 在一般情况下使用Request.getRemoteAddr()即可，但是经过nginx等反向代理软件后，
     * 这个方法会失效。
     * <p/>
     * 本方法先从Header中获取x-forwarded-for，如果该值为空，则依次从Header中获取Proxy-Client-IP、WL-Proxy-Client-IP。
     * 如果还不存在则调用Request .getRemoteAddr()。
     * <p/>
     *
     * @param request 请求的request
     * @return ip 请求的ip
     */
    public static String getIpAddr(HttpServletRequest request) {
        // Each header is used only if it is non-empty and not the literal "unknown". The value is
        // returned whole, so a forwarded-for list with several comma-separated addresses is not
        // split.
        String ip = request.getHeader("x-forwarded-for");
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        // When every source is empty the result is the string "unknown", never null or empty.
        return StringUtils.isEmpty(ip) ? "unknown" : ip;
    }

    public static boolean isLocalHost(String ip) {
        // && binds tighter than ||, so null returns false without calling startsWith. The prefix
        // test matches the IPv6 loopback written in its full zero form.
        return "127.0.0.1".equals(ip) || "localhost".equals(ip) || ip != null && ip.startsWith("0:0:0:0:0:0:0:1");
    }

    public static int receivePageNumber(HttpServletRequest req) {
        // No "pn" parameter gives 0. A value that string2Number cannot parse, or a negative one,
        // gives Integer.MAX_VALUE, which means "no paging".
        int pn = 0;
        String pageNumber = getHTTPRequestParameter(req, "pn");
        if (pageNumber != null) {
            Number pageNumberNum = Utils.string2Number(pageNumber);
            if (pageNumberNum == null) {
                // pn设为Integer.MAX_VALUE即不分页，获取所有的内容
                pn = Integer.MAX_VALUE;
            } else {
                // intValue narrows the parsed Number, e.g. "3" gives 3 and "-2" becomes
                // Integer.MAX_VALUE on the next check.
                pn = pageNumberNum.intValue();

                if (pn < 0) {
                    pn = Integer.MAX_VALUE;
                }
            }
        }

        return pn;
    }

    /**
     * 获取设备
     */
    public static Device getDevice(HttpServletRequest req) {
        return NetworkHelper.getDevice(req);
    }

    public static Format getResponseContentFormat(HttpServletRequest req) {
        return NetworkHelper.getResponseContentFormat(req);
    }

    /**
     * 获取当前用户语言
     *
     * @return locale
     */
    public static Locale getLocale(HttpServletRequest request) {
        if (request == null) {
            // Without a request the locale of the general context is used.
            return GeneralContext.getLocale();
        }

        String localeStr = getHTTPRequestParameter(request, "fr_locale");
        if (localeStr == null) {
            // 兼容旧的参数名
            localeStr = getHTTPRequestParameter(request, "__fr_locale__");
        }

        // The zh_CN shortcut applies only when no locale parameter was given, i.e. null or empty.
        if (StringUtils.isEmpty(localeStr) && "zh_CN".equals(String.valueOf(request.getLocale()))) {
            // 未指定locale参数且请求的locale为zh_CN时返回中文
            return Locale.CHINA;
        } else {
            // The parameter is passed through replaceScript4Xss before being parsed, and the
            // request locale is the fallback given to createLocale.
            String xssLocaleStr = StableUtils.replaceScript4Xss(localeStr);
            return GeneralUtils.createLocale(xssLocaleStr, request.getLocale());
        }
    }


    /**
     * 获取页面引入的css
     *
     * @param cal cal
     * @return css路径
     */
    public static String getCSSLinks(Calculator cal) {
        // A null provider means only the global CSS imports are emitted.
        return getCSSLinks(cal, null);
    }

    /**
     * 获取ft_module中导出的css文件
     *
     * @param cal cal
     * @param ft  prov
     * @return 可以直接被解析的HTML片段，封装了ft_module中的css
     */
    public static String getCSSLinks(Calculator cal, ImportJsCssProvider ft) {
        String[] css = getImportedCSS(ft);
        StringBuilder returnValue = new StringBuilder();
        for (int i = 0; i < css.length; i++) {
            try {
                // Each path is rendered as a template with the calculator before use, so entries
                // may contain formulas. If rendering throws, that entry is skipped and the others
                // are still emitted.
                String cssStr = TemplateUtils.render(css[i], cal);
                returnValue.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
                if (IOUtils.isOnlineUrl(cssStr)) {
                    returnValue.append(cssStr);
                } else {
                    // Relative paths get the fineContextPath prefix and exactly one slash between
                    // them, e.g. "css/a.css" with context "/webroot" becomes "/webroot/css/a.css".
                    // Online URLs are used as they are.
                    returnValue.append(SateVariableManager.get("fineContextPath"))
                            .append(cssStr.startsWith("/") ? cssStr : "/" + cssStr);
                }

                returnValue.append("\"></link>").append('\n');
            } catch (Exception exc) {
                // 渲染失败的资源直接跳过
            }
        }
        return returnValue.toString();
    }


    /**
     * 获得JS片段
     *
     * @param cal cal
     * @return js片段
     */
    public static String getJSLinks(Calculator cal) {
        return getJSLinks(cal, null);
    }


    /**
     * 获取ft_module中导出的js文件
     *
     * @param cal cal
     * @param ft  prov
     * @return 可以直接被解析的HTML片段，封装了ft_module中的js
     */
    public static String getJSLinks(Calculator cal, ImportJsCssProvider ft) {
        // Passes isOJB false, so the result is JavaScript-encoded.
        return getJSLinks(cal, ft, false);
    }

    public static String getJSLinks(Calculator cal, ImportJsCssProvider ft, boolean isOJB) {
        String[] js = getImportedJS(ft);
        StringBuilder returnValue = new StringBuilder();
        for (int i = 0; i < js.length; i++) {
            try {
                String jsStr = TemplateUtils.render(js[i], cal);
                returnValue.append("<script type=\"text/javascript\" src=\"");
                if (IOUtils.isOnlineUrl(jsStr)) {
                    returnValue.append(jsStr);
                } else {
                    returnValue.append(SateVariableManager.get("fineContextPath"))
                            .append(jsStr.startsWith("/") ? jsStr : "/" + jsStr);
                }
                returnValue.append("\"></script>").append('\n');
            } catch (Exception exc) {
                // 渲染失败的资源直接跳过
            }
        }
        // With isOJB true the raw tags are returned; otherwise the whole fragment goes through
        // javascriptEncode, so it can be embedded inside a JS string.
        return isOJB ? returnValue.toString() : CodeUtils.javascriptEncode(returnValue.toString());
    }


    /**
     * 获取报表css
     *
     * @param ft ft
     * @return css
     */
    private static String[] getImportedCSS(ImportJsCssProvider ft) {
        // A LinkedHashSet keeps the global imports first, in their order, and drops any duplicate
        // path the provider adds again.
        Set<String> set = new LinkedHashSet<String>();

        ImportJsCssProvider web = getGlobalWebAttr();
        if (web != null) {
            set.addAll(Arrays.asList(web.getCSSImport()));
        }

        if (ft != null) {
            set.addAll(Arrays.asList(ft.getCSSImport()));
        }
        return set.toArray(new String[set.size()]);
    }

    private static ImportJsCssProvider getGlobalWebAttr() {
        // The global settings class is the one marked "ReportWebAttr", and its instance comes from
        // the config context; the callers handle a null result.
        Class<? extends ImportJsCssProvider> attrClass = StableFactory.getMarkedClass("ReportWebAttr", ImportJsCssProvider.class);
        return ConfigContext.getConfigInstance(attrClass);
    }

    /**
     * 获取报表js
     *
     * @param ft ft
     * @return js
     */
    private static String[] getImportedJS(ImportJsCssProvider ft) {
        // Same merge as for CSS: global imports first, then the provider's, duplicates dropped and
        // the first position kept.
        Set<String> set = new LinkedHashSet<String>();

        ImportJsCssProvider web = getGlobalWebAttr();
        if (web != null) {
            set.addAll(Arrays.asList(web.getJSImport()));
        }

        if (ft != null) {
            set.addAll(Arrays.asList(ft.getJSImport()));
        }
        return set.toArray(new String[set.size()]);
    }
}
