package com.fr.stable.web;

import com.fr.intelli.record.Measurable;
import com.fr.stable.print.PrintContextProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.referrer.SessionReferrer;

import java.io.Serializable;
import java.util.Map;

/**
 * A session is serializable, so values put in it through setAttribute or the parameter maps have
 * to be serializable too.
 */
public interface SessionProvider extends Measurable, Serializable {
    /**
     * Key under which the session is stored in a calculator context.
     */
    CalculatorKey KEY = CalculatorKey.createKey(SessionProvider.class.getName());

    /**
     * session id
     *
     * @return 返回sessionid
     */
    String getSessionID();

    /**
     * 设置session id
     *
     * @param sessionID session id
     */
    void setSessionID(String sessionID);

    /**
     * 获取session开始时间
     *
     * @return 返回开始时间
     */
    long getStartTime();

    /**
     * 更新session访问时间
     */
    void updateTime();

    /**
     * 获取最后访问时间
     *
     * @return 返回结束访问时间
     */
    long getLastAccessTime();

    /**
     * session是否过期
     *
     * @return 过期返回true
     */
    boolean isTimeout();

    /**
     * 当前session的web标题
     *
     * @return title
     */
    String getWebTitle();

    /**
     * 当前查询的相对路径
     *
     * @return 返回查询的相对路径
     */
    String getRelativePath();

    /**
     * web上下文
     *
     * @return WebContextProvider
     */
    WebContextProvider getWebContext();

    /**
     * print上下文
     *
     * @return print上下文
     */
    PrintContextProvider getPrintContext();

    /**
     * 设置print上下文
     */
    void setPrintContext(PrintContextProvider printContext);

    /**
     * 解析一个变量对应的对象
     *
     * @param variableObject    value
     * @param theCurrentContext cal
     * @return 返回一个对象
     */
    Object resolveVariable(Object variableObject, CalculatorProvider theCurrentContext);

    /**
     * 获取参数值
     *
     * @param key 参数名字
     * @return 返回参数值
     */
    Object getParameterValue(String key);

    /**
     * 获取参数map
     *
     * @return 参数map
     */
    Map<String, Object> getParameterMap();

    /**
     * 获取原始请求前面的map
     *
     * @return {@link Map} 原始的请求参数map
     */
    Map<String, Object> getOriginalParameterMap();

    /**
     * 获取属性attr
     *
     * @param key 属性名字
     * @return 返回属性值
     */
    Object getAttribute(String key);

    /**
     * 设置attr
     *
     * @param key   name
     * @param value attr
     */
    void setAttribute(String key, Object value);

    /**
     * 注册id
     *
     * @param attachid 从数据库拿到的数据id
     */
    void registerAttachmentID(String attachid);

    /**
     * 清除中间数据
     */
    void release();

    /**
     * session对应的来源渠道
     *
     * @param source 来源
     */
    void setSource(SessionSource source);

    /**
     * session对应的来源渠道
     *
     * @return 来源渠道
     */
    SessionSource getSource();

    /**
     * 当前会话的referrer
     *
     * @param referrer Referrer
     */
    void setReferrer(SessionReferrer referrer);

    /**
     * 当前会话的referrer
     *
     * @return SessionReferrer
     */
    SessionReferrer getReferrer();

    /**
     * 原始计算对象
     *
     * @param <T> 原始计算对象
     * @return output
     */
    <T> T getOriginalObject();

    /**
     * 计算结果封装对象
     *
     * @param <T> 计算结果对象
     * @return output
     */
    <T> T getResultObject();
}
