package com.fr.stable.web;

import com.fr.stable.SuffixMatcher;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用来管理Filter类，参见 {@code Filter}
 */
public interface WebletCreator extends SuffixMatcher {
    /**
     * 返回路径识别
     *
     * @return 路径识别数组
     */
    TemplatePathMarker[] queryPathMarker();

    /**
     * 返回TemplatePathNode
     *
     * @param path 识别路径
     * @return notnull
     */
    TemplatePathNode queryPath(HttpServletRequest path);

    /**
     * Picks and builds the weblet that will handle this request.
     */
    Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse response);

    /**
     * 辅助方法，在openReportServlet中被模板本身请求的方法中调用。
     * 功能上类似createWeblet，和createWeblet不同的是，
     * 它是openReportServlet中已经获得了模板，在openReportServlet内生成内部请求的
     * 而不是模板在执行的过程中自己在服务器内部生成网络请求的
     *
     * @param reportPath 生成weblet的文件路径
     * @param parMap     参数
     * @return 生成的weblet
     */
    Weblet createEmbeddedWeblet(String reportPath, Map<String, Object> parMap) throws Exception;
}
