/*
 * Answers requests whose op value is resource. process only collects three request parameters and
 * passes them, as read, to a new ResourceWriter, which writes the output.
 */
package com.fr.web.core.services;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.help.ResourceWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面布局所需的前端资源(脚本、样式、图片)的输出服务.
 *
 * 请求参数resource为资源路径, i18n为true时脚本做国际化替换, encode为读取资源的编码
 */
public class LayoutService extends NoSessionIDService {

    public static final String OP = "resource";

    @Override
    public String actionOP() {
        return OP;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        String i18n = WebUtils.getHTTPRequestParameter(req, "i18n");
        String encode = WebUtils.getHTTPRequestParameter(req, "encode");
        // A missing parameter is passed on as whatever WebUtils returns for it; any checking
        // happens in flushResource.
        ResourceWriter.create().flushResource(req, res, resource, i18n, encode);
    }
}
