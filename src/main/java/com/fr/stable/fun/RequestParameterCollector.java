/*
 * Declares one hook per source of request parameters, each returning a map from name to value.
 * Only the JSON hook also receives the parameters gathered so far, so it can consult or build on
 * them.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * 收集请求中的参数, 按会话、请求属性、请求参数、JSON参数、请求体的顺序合并
 */
public interface RequestParameterCollector extends Immutable {

    Map<String, Object> getParametersFromSession(HttpServletRequest request);

    Map<String, Object> getParametersFromAttribute(HttpServletRequest request);

    Map<String, Object> getParametersFromParameter(HttpServletRequest request);

    /**
     * @param request    请求
     * @param parameters 已收集的参数
     * @return JSON参数
     */
    Map<String, Object> getParametersFromJSON(HttpServletRequest request, Map<String, Object> parameters);

    Map<String, Object> getParametersFromReqInputStream(HttpServletRequest request);
}
