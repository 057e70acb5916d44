package com.fr.plugin.dependence;

import java.io.Serializable;

/**
 * 操作依赖包提供的服务
 */
public interface PluginServiceCreator extends Serializable {

    /**
     * 开启服务
     */
    void startService() ;

    /**
     * 关闭服务
     */
    void destroyService() ;

    /**
     * 多功能接口: 统一传参
     * @param param 参数
     * @return 返回字符串
     */
    String serviceAction(String param) throws Exception ;

    /**
     * 服务是否已经启动
     * @return 成功启动
     */
    boolean serviceStarted();

    /**
     * 清除包内的日志
     */
    void cleanServiceLog();
}
