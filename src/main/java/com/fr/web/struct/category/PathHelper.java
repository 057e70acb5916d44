/*
 * Turns a resource path into the address written in a script or link tag, in one of three forms.
 * Class-path resources go through the servlet's resource op, online URLs pass unchanged, and all
 * other paths are placed under the context path.
 */
package com.fr.web.struct.category;

import com.fr.general.IOUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 把路径转成页面中引用的地址. 地址中的${}变量在生成标签时计算
 */
final class PathHelper {

    private PathHelper() {
    }

    static String toURL(String path, FileType fileType, ParserType parserType) {
        if (fileType == FileType.CLASS) {
            // Dynamic paths are not URL-encoded, because encoding would break their ${} markers.
            // Plain ones are encoded, so a/b c.js becomes a%2Fb+c.js.
            String resource = parserType == ParserType.DYNAMIC ? path : encode(path);
            return "${fineServletURL}?op=resource&resource=" + resource;
        }
        if (IOUtils.isOnlineUrl(path)) {
            return path;
        }
        // A leading slash is added when missing, so js/a.js becomes ${fineContextPath}/js/a.js.
        return "${fineContextPath}" + (path.startsWith("/") ? path : "/" + path);
    }

    private static String encode(String path) {
        try {
            return URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }
}
