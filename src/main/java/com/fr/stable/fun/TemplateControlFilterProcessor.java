package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;

/**
 * 模板访问的权限过滤
 */
public interface TemplateControlFilterProcessor extends Immutable {

    /**
     * 过滤请求
     *
     * @param request 请求
     * @return 权限投票, 为null时不作判断
     */
    Object filter(HttpServletRequest request);
}
