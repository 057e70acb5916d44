/*
 * Gathers a plugin's self-description, injection checks, resource pool, hot-deploy toolkit and
 * state switching into one context type, and adds its marker, XML descriptor, error flag and code,
 * running flag, runtime view, a key/value attribute pair of methods and an engine event trigger.
 */
package com.fr.plugin.context;

import com.fr.common.annotations.Open;
import com.fr.plugin.context.hotdeploy.HotDeployToolKit;
import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.inner.InnerEvent;
import com.fr.plugin.inner.state.StateSwitcher;
import com.fr.plugin.manage.PluginResourcePool;
import com.fr.plugin.xml.PluginXml;

/**
 * 提供插件运行的上下文信息
 */
@Open
public interface PluginContext extends
        PluginInformationProvider,
        PluginResourcePool,
        HotDeployToolKit,
        StateSwitcher {

    PluginMarker getMarker();

    PluginXml getXml();

    boolean isError();

    PluginBaseErrorCode getErrorCode();

    boolean isRunning();

    /**
     * 获取插件运行情况视图
     *
     * @return 视图
     */
    PluginRuntime getRuntime();

    <T> void putAttribute(String key, T value);

    <T> T getAttribute(String key);

    <T> void fireEngine(InnerEvent<T> event, T value);

}
