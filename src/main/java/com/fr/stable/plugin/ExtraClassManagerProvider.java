package com.fr.stable.plugin;

import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;

import java.util.Set;

/**
 * 插件扩展的管理: 按名字取得插件提供的接口实现
 */
public interface ExtraClassManagerProvider {

    /**
     * Interface fields are implicitly public static final, so this constant is shared by every
     * implementation.
     */
    String XML_TAG = "ExtraClassManager";

    /**
     * 名字下所有生效的实现
     *
     * @param name 名字
     * @return 实现的集合, 没有时为空集合
     */
    <T extends Mutable> Set<T> getArray(String name);

    /**
     * 名字下所有生效的实现, 没有时为只含默认实现的集合
     *
     * @param name          名字
     * @param defaultObject 默认实现
     * @return 实现的集合
     */
    <T extends Mutable> Set<T> getArray(String name, Mutable defaultObject);

    /**
     * 名字下层级最高的实现
     *
     * @param name 名字
     * @return 实现, 没有时为null
     */
    <T extends Immutable> T getSingle(String name);

    /**
     * 名字下层级最高的实现, 没有时创建默认类的实例
     *
     * @param name         名字
     * @param defaultClass 默认类
     * @return 实现
     */
    <T extends Immutable> T getSingle(String name, Class<? extends T> defaultClass);

    /**
     * 插件提供的请求服务
     *
     * @return 服务
     */
    Service[] getServices();

    /**
     * This is the only settable member here. The other methods are lookups.
     */
    FunctionProcessor getFunctionProcessor();

    void setFunctionProcessor(FunctionProcessor functionProcessor);

    /**
     * 插件替换的请求处理
     *
     * @param op  op
     * @param cmd cmd
     * @return 请求处理, 没有时为null
     */
    RequestCMDReceiver getActionCMD(String op, String cmd);

    /**
     * Overload taking pid in addition to op and cmd. What pid selects is up to the implementation.
     */
    RequestCMDReceiver getActionCMD(String op, String cmd, String pid);

    <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, Class<T> requiredType);

    /**
     * 插件提供的公式函数
     *
     * @return 函数定义
     */
    FunctionDef[] getFunctionDef();
}
