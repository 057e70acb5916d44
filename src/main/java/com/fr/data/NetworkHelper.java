/*
 * Static helpers for reading values out of an HTTP request and preparing responses. The central
 * path is getHTTPRequestEncodeParameter: it picks a RequestParameterHandler (the plugin one if
 * registered, else DefaultRequestParameterHandler), tries header, request parameter, attribute,
 * JSON __parameters__ and session, then retries parameter, attribute and session under the
 * CJK-encoded name, and optionally text- and URL-decodes the result. Typed getters, device and
 * format detection, the URL rebuilder and the parameter token lookup all call it. Servlet URLs and
 * PrintWriters are likewise produced by plugin extensions when present, with built-in defaults
 * otherwise.
 */
package com.fr.data;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.PrintWriterProcessor;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Format;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 此工具类用于从http请求中得到相应的参数...
 * 
 */
public class NetworkHelper {

    /**
     * Marker the default handler returns for a form POST lacking a sessionID header;
     * isPostEmptySession turns it into a null result.
     */
    public final static String POST_EMPTY_SESSION = "POST_EMPTY_SESSION";
	private static final String DEPRECATED_DEVICE_KEY = "__device__";
	/**
	 * Current key, checked in header, attribute and parameters before the deprecated key is tried.
	 */
	private static final String DEVICE_KEY = "deviceType";


	public static String createServletURL(HttpServletRequest req) {
		// Uses the servlet name configured in ServerConfig.
		return createServletURL(req, ServerConfig.getInstance().getServletName());
	}

	/**
	 * Builds contextPath + "/" + servletName, e.g. "/app" and "report" give "/app/report"; the
	 * first ServletURLTransformer in iteration order whose accept returns true rewrites it,
	 * otherwise the plain path is returned.
	 */
	public static String createServletURL(HttpServletRequest req, String servletName) {
		StringBuilder builder = new StringBuilder();
		builder.append(req.getContextPath());
		builder.append("/").append(servletName);
		ExtraClassManagerProvider extraCoreProvider = (ExtraClassManagerProvider) PluginModule.getAgent(
				PluginModule.ExtraCore
		);
		if (extraCoreProvider == null) {
			// 无插件
			return builder.toString();
		}
		Iterable<ServletURLTransformer> transformers = extraCoreProvider.getArray(
				"ServletURLTransformer"
		);
		for (ServletURLTransformer transformer : transformers) {
			if (transformer.accept(req)) {
				return transformer.transform(req, builder);
			}
		}
		return builder.toString();
	}

	/**
	 * Prefers the body buffered by DefaultRequestParameterHandler. With no buffer, the live stream
	 * is returned only if nothing has marked it read; if __STREAMCLOSED__ is set but no bytes were
	 * kept (an empty body), an empty stream is returned because the real one is already consumed.
	 */
	public static InputStream getRequestInputStream(HttpServletRequest req) {
		byte[] inputstream = (byte[]) req.getAttribute("__inputstream__");

		if (inputstream == null || inputstream.length == 0) {
			if (req.getAttribute("__STREAMCLOSED__") == null) {
				try {
					return req.getInputStream();
				} catch (IOException e) {
					// The checked IOException is wrapped so callers need not declare it.
					throw new RuntimeException("Network transfer exception", e);
				}
			}

			inputstream = new byte[0];
		}
		return new ByteArrayInputStream(inputstream);
	}

	public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
		return getHTTPRequestEncodeParameter(req, name, true);
	}

	/**
	 * Returns the first non-null value across the names in order, or the empty string rather than
	 * null when none match or the array is null; e.g. names ("a","b") with only b set give b's
	 * value.
	 */
	public static String getHTTPRequestParameter(HttpServletRequest req, String... nameArray) {
		if (nameArray != null) {
			for (String name : nameArray) {
				String value = getHTTPRequestParameter(req, name);
				if (value != null) {
					return value;
				}
			}
		}
		return "";
	}

	public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
		// Any value other than a case-insensitive "true", including null, gives false.
		return Boolean.parseBoolean(getHTTPRequestParameter(req, name));
	}

	public static int getHTTPRequestIntParameter(HttpServletRequest $req, String $name) {
		return getHTTPRequestIntParameter($req, $name, -1);
	}

	/**
	 * Returns defaultValue for a null request or a value that does not parse as a number; a parsed
	 * Number is narrowed with intValue.
	 */
	public static int getHTTPRequestIntParameter(HttpServletRequest $req, String $name, int defaultValue) {
		if ($req == null) {
			return defaultValue;
		}
		Number $number = GeneralUtils.string2Number(getHTTPRequestParameter($req, $name));
		if ($number == null) {
			return defaultValue;
		}
		return $number.intValue();
	}

	public static String getHTTPRequestSessionIDParameter(HttpServletRequest req) {
		return getHTTPRequestParameter(req, "sessionID");
	}
	
	public static String getHTTPRequestFileNameParameter(HttpServletRequest req) {
		return getHTTPRequestParameter(req, "__filename__");
	}

	public static String getHTTPRequestEncodeParameter(HttpServletRequest req, String name, boolean isURLDecode) {
		ExtraClassManagerProvider extraCoreProvider = (ExtraClassManagerProvider) PluginModule.getAgent(
				PluginModule.ExtraCore
		);
		RequestParameterHandler handler = null;
		// A registered plugin handler replaces the default; the default is also used when the
		// plugin module has none.
		if (extraCoreProvider == null) {
			// 没有插件时用默认实现
			handler = DefaultRequestParameterHandler.getInstance();
		} else {
			handler = (RequestParameterHandler) extraCoreProvider.getSingle(
					"RequestParameterHandler");
			if (handler == null) {
				handler = DefaultRequestParameterHandler.getInstance();
			}
		}
		// 先从Header中取参数
		Object paraFromHeader = handler.getParameterFromHeader(req, name);
		// With the default handler, a form POST lacking a sessionID header therefore never takes
		// sessionID from its parameters, attributes or session.
		if (isPostEmptySession(paraFromHeader)) {
			return null;
		}
		// A header value wins over a request parameter of the same name.
		Object v = paraFromHeader == null ? handler.getParameterFromRequest(req, name) : paraFromHeader;

		if (v == null) {
			v = handler.getParameterFromAttribute(req, name);
		}

		if (v == null) {
			v = handler.getParameterFromJSONParameters(req, name);
		}

		if (v == null) {
			v = handler.getParameterFromSession(req, name);
		}

		// Last resort for values stored under an encoded key; the JSON parameters are not retried
		// with the encoded name.
		if (v == null) {
			String cjkEncoder = CodeUtils.cjkEncode(name);
			v = handler.getParameterFromRequest(req, cjkEncoder);

			if (v == null) {
				v = handler.getParameterFromAttribute(req, cjkEncoder);
			}
			if (v == null) {
				v = handler.getParameterFromSession(req, cjkEncoder);
			}
		}
		// With isURLDecode the value is text-decoded then URL-decoded; otherwise it is only turned
		// into a string.
		return isURLDecode ? checkURLDecode(v) : GeneralUtils.objectToString(v);
	}

	protected static boolean isPostEmptySession(Object v){
		return POST_EMPTY_SESSION.equals(v);
	}
	
	/**
	 * Null stays null. A malformed percent sequence such as "100%" makes URLDecoder throw
	 * IllegalArgumentException, so the text-decoded value is returned undecoded; on success a "+"
	 * becomes a space.
	 */
	private static String checkURLDecode(Object object){
		if(object == null){
			return null;
		}
		String value = CodeUtils.decodeText(String.valueOf(object));
		try {
			//先解码文本, 再做URL解码
			return URLDecoder.decode(value,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null ;
		} catch (IllegalArgumentException e){
			return value;
		}
	}

	public static String getOriginalURL(HttpServletRequest req) {
		return getOriginalURL(req, true);
	}

	public static String getOriginalURL(HttpServletRequest req, boolean isURLDecode) {
		return getOriginal(req, true, isURLDecode);
	}

	public static String getOriginalURI(HttpServletRequest req, boolean isURLDecode) {
		return getOriginal(req, false, isURLDecode);
	}

	/**
	 * Returns "" for a null request. A "?" starts the list unless the base already contains one,
	 * e.g. /app/report with a=1 and b=2 gives /app/report?a=1&b=2.
	 */
	private static String getOriginal(HttpServletRequest req, boolean isURL, boolean isURLDecode) {
		if (req == null) {
			return "";
		}
		// 当前请求的完整URL或URI
		StringBuffer result = isURL ? req.getRequestURL() : new StringBuffer(req.getRequestURI());

		// 得到请求的参数
		Iterator it = req.getParameterMap().entrySet().iterator();
		Map.Entry entry = null;

		boolean subfix = !result.toString().contains("?");
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			if (subfix) {
				result.append('?');
				subfix = false;
			} else {
				result.append('&');
			}
			result.append(entry.getKey().toString());
			result.append('=');
			// The value is re-read through the full lookup, so it follows the header, attribute
			// and session order and the decode flag rather than the raw query string.
			result.append(getHTTPRequestEncodeParameter(req, entry.getKey().toString(), isURLDecode));
		}
		return result.toString();
	}


    /**
     * 直接输出模板
     * @param url   : 给定的url或绝对路径..
     * @param resp  : http的response请求
     * @param jsmap : 包含域的js的mapping ..
     * @throws IOException
     */
    public static void writeOutTemplate(String url, HttpServletResponse resp, Map jsmap) throws IOException {
        // Built through createPrintWriter so a plugin processor applies; the writer is closed
        // after the template is written, so the response writer is finished afterwards.
        PrintWriter jspWriter = createPrintWriter(resp);

        TemplateUtils.dealWithTemplate(url, jspWriter, jsmap);

        jspWriter.flush();
        jspWriter.close();
    }

    public static PrintWriter createPrintWriter(HttpServletResponse resp) throws IOException {
        // Uses the server charset from ServerConfig.
        return createPrintWriter(resp, ServerConfig.getInstance().getServerCharset());
    }

    /**
     * 返回一个适合指定编码的PrintWriter
     * @param resp an HttpServletResponse object that
     * contains the response the servlet sends to the client
     * @param charset 编码
     * @return 输出用的PrintWriter
     */
    public static PrintWriter createPrintWriter(HttpServletResponse resp, String charset) throws IOException {
        PrintWriterProcessor processor=null;
        ExtraClassManagerProvider extraCoreProvider = (ExtraClassManagerProvider) PluginModule.getAgent(
        	PluginModule.ExtraCore
        );
        // A registered PrintWriterProcessor plugin takes precedence; otherwise the default
        // processor is used.
        if(extraCoreProvider!=null){
        	processor = (PrintWriterProcessor) extraCoreProvider.getSingle(
	        	"PrintWriterProcessor"
	        );
        }
        if (processor == null) {
            processor = DefaultPrintWriterProcessor.getInstance();
        }
        return processor.createPrintWriter(resp, charset);
    }

	public static void setCacheSettings(HttpServletResponse response) {
		response.setHeader("Cache-Control", "public");
		response.setHeader("Cache-Control", "max-age=3");
		response.reset();
	}
	
	/**
	 * Only when getDeviceType finds nothing non-blank is __device__ read through the full
	 * parameter lookup, and that result, possibly null, is passed to Device.parse.
	 */
	public static Device getDevice(HttpServletRequest req) {
		String deviceType = getDeviceType(req);
		if (StringUtils.isNotBlank(deviceType)) {
			return Device.parse(deviceType);
		}
		String deviceStr = getHTTPRequestParameter(req, DEPRECATED_DEVICE_KEY);
		return Device.parse(deviceStr);
	}
	/**
	 * 兼容旧的param的格式获取设备类型
	 * @param req 请求
	 * @return deviceType
	 */
	private static String getDeviceType(HttpServletRequest req) {
		// Sources are tried in order: deviceType header, deviceType attribute, deviceType through
		// the full parameter lookup, __device__ header, then __device__ attribute; the first
		// non-blank wins, and the last may be null or blank.
		String deviceType = req.getHeader(DEVICE_KEY);
		if (StringUtils.isNotBlank(deviceType)) {
			return deviceType;
		}
		deviceType = (String)req.getAttribute(DEVICE_KEY);
		if (StringUtils.isNotBlank(deviceType)) {
			return deviceType;
		}
		deviceType = NetworkHelper.getHTTPRequestParameter(req, DEVICE_KEY);
		if (StringUtils.isNotBlank(deviceType)) {
			return deviceType;
		}
		deviceType = req.getHeader(DEPRECATED_DEVICE_KEY);
		if (StringUtils.isNotBlank(deviceType)) {
			return deviceType;
		}
		return (String)req.getAttribute(DEPRECATED_DEVICE_KEY);
	}
	
	public static Format getResponseContentFormat(HttpServletRequest req) {
		// Mobile devices always get JSON whatever __format__ says.
		if (getDevice(req).isMobile()) {
			return Format.JSON;
		}
		
		return Format.parse(getHTTPRequestParameter(req, "__format__"));
	}

	public static String getTokenFromCookie(HttpServletRequest req) {
		// Returns the value of the first cookie named fine_auth_token, or null when there are no
		// cookies or no match.
		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (ComparatorUtils.equals(cookie.getName(), "fine_auth_token")) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	public static String getTokenFromHeader(HttpServletRequest req) {
		String authorizationInfo = req.getHeader("Authorization");
		// The prefix match ignores case, so "bearer abc" yields "abc"; a missing header or another
		// scheme yields the empty string, not null.
		return StringUtils.isNotEmpty(authorizationInfo) && authorizationInfo.regionMatches(true, 0, "Bearer ", 0, "Bearer ".length())? authorizationInfo.substring("Bearer ".length()): "";
	}

	public static String getTokenFromParameter(HttpServletRequest req) {
		// Goes through the full parameter lookup, so the token may come from a parameter,
		// attribute, JSON parameters or session, and is URL-decoded.
		return NetworkHelper.getHTTPRequestParameter(req, "fine_auth_token");
	}

}
