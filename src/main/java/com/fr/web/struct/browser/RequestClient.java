package com.fr.web.struct.browser;

/**
 * 发出请求的客户端(浏览器等). 构件据此决定给出哪些脚本与样式.
 */
public interface RequestClient {

    /**
     * 是否是IE浏览器(含IE11与Edge)
     */
    boolean isIE();

    /**
     * 是否是IE9以下的IE浏览器
     */
    boolean isLowIEVersion();
}
