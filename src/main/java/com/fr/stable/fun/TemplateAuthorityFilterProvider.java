/*
 * Declares a template access filter: accept decides from the request whether this implementation
 * applies, and doFilter runs before each template resource request.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletRequest;

public interface TemplateAuthorityFilterProvider extends Mutable {
    String XML_TAG="TemplateAuthorityFilterProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 是否接受该模板的filter实现
     */
    boolean accept(HttpServletRequest httpServletRequest);

    /**
     * 每次请求模板资源时先通过相关filter实现过滤
     */
    void doFilter(HttpServletRequest httpServletRequest);

}
