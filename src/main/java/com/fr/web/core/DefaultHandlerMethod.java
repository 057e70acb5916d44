package com.fr.web.core;

import com.fr.stable.FRException;
import com.fr.stable.web.Weblet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的 HandlerMethod 实体
 *
 *
 */
public class DefaultHandlerMethod extends HandlerMethodImpl {
    private TEMPLATE_TYPE templateType;

    private String templatePath;

    private Weblet weblet;

    /**
     * How the PC error page is rendered, chosen from the template path's extension.
     */
    protected static enum TEMPLATE_TYPE{
        REPORT,
        HTML,
        OTHER
    }

    /**
     * 构造函数
     */
    public DefaultHandlerMethod(){}

    /**
     * 构造函数
     * @param weblet weblet 网
     */
    public DefaultHandlerMethod(Weblet weblet){
        this.weblet = weblet;
    }

    /**
     * 构造函数
     * @param path 模板路径
     */
    public DefaultHandlerMethod(String path){
        // Type is fixed at construction from the path; a null path throws NullPointerException.
        this.templatePath = path;
        this.templateType = getTemplateType();
    }

    private TEMPLATE_TYPE getTemplateType(){
        if(templatePath.endsWith(".html")){
            return TEMPLATE_TYPE.HTML;
        } else if(templatePath.endsWith(".frm") || templatePath.endsWith(".cpt")){
            return TEMPLATE_TYPE.REPORT;
        }
        return TEMPLATE_TYPE.OTHER;
    }

    /**
     * 用于处理pc端报错
     * @param request 请求
     * @param response 回应
     * @param errorString 字符创
     * @param t 异常
     */
    public void handlerMethodOnPC(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t) {
        // A weblet takes precedence over any template type; with neither, the plain PC error page
        // is used.
        if (this.weblet != null) {
            HandlerMethodHelper.solveWebletOnPC(request, response, errorString, weblet);
        }else if (this.templateType == TEMPLATE_TYPE.REPORT){
            HandlerMethodHelper.postTemplateOnPC(request, response, errorString, t, this.templatePath);
        }else if (this.templateType == TEMPLATE_TYPE.HTML){
            HandlerMethodHelper.postErrorMessageOnPC(request, response, errorString, t, this.templatePath);
        }else{
            HandlerMethodHelper.postErrorMessageOnPC(request, response, errorString, t);
        }
    }

    /**
     * 用于处理移动端报错
     * @param request 请求
     * @param response 回应
     * @param errorString 字符串
     * @param t 异常
     */
    public void handlerMethodOnMobile(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t) {
        HandlerMethodHelper.postErrorMessageWithJSONObject(request, response, errorString, t);
    }

    /**
     * 用于处理移动端报错
     * @param request 请求
     * @param response 回应
     * @param e 异常
     */
    public void handlerMethodOnMobile(HttpServletRequest request, HttpServletResponse response, FRException e) {
        HandlerMethodHelper.postErrorMessageWithJSONObject(request, response, e);
    }
}
