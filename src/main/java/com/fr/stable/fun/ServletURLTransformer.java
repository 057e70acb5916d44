/*
 * Declares a hook that decides, per request, whether servlet URLs get a prefix, and supplies the
 * rewritten page URL, the resource, image and write prefixes, and icon CSS handling.
 */
package com.fr.stable.fun;

import com.fr.stable.CheckOut;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.web.BrowserProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * 提供对资源前缀替换以及页面URL拼装提供相应处理的处理器接口
 */
public interface ServletURLTransformer extends Mutable {

    String XML_TAG = "ServletURLTransformer";
    int CURRENT_LEVEL = 1;

    //判断这个URL是否需要拼接前缀 是servletPath 还是 servletRootPath 还是 servletContextPath
    boolean accept(HttpServletRequest httpServletRequest);

    boolean shouldResetIconCss(String path, BrowserProvider browserProvider);

    String transform(HttpServletRequest request, StringBuilder srcURL);

    String prefixForResource(String resourcePath,CheckOut checkOut);

    String prefixForImage(String imagePath, String html);

    String prefixForWrite(String html, Object writer, String path);

    void prepareForIconCss();


}
