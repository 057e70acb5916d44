/*
 * Static helpers for web-app paths. One builds the WEB-INF folder path from the servlet context's
 * real root. The other screens a resource path string and returns true when the path must be
 * rejected.
 */
package com.fr;

import com.fr.stable.StringUtils;

import java.io.File;

import javax.servlet.ServletContext;

public class BaseWebUtils {


    /**
     * 获取WEB-INF的目录
     * 获取不到真实路径时返回null
     */
    public static String getWebINFPath(ServletContext application) {
        String path = application.getRealPath("/");

        if (path == null) {
            return null;
        }

        if (!path.endsWith("/") && !path.endsWith("\\")) {
            path += File.separator;
        }

        path += "WEB-INF";

        return path;
    }

    public static boolean invalidResourcePath(String resPath) {
        if (StringUtils.isEmpty(resPath)) {
            return true;
        }
        // A NUL character anywhere in the path rejects it outright.
        if (resPath.indexOf((char) 0) != -1) {
            return true;
        }

        if (resPath.startsWith("http")) {
            // 禁止指向本机的地址
            if (resPath.indexOf("127.0.0.1") != -1 || resPath.indexOf("localhost") != -1) {
                return true;
            }
            return false;
        }

        if (resPath.indexOf("..") != -1) {
            // 含有".."目录段的路径视为非法
            for (String part : resPath.split("[/\\\\]")) {
                if ("..".equals(part)) {
                    return true;
                }
            }
        }

        return false;
    }

}
