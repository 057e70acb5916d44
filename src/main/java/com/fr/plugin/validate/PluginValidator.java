package com.fr.plugin.validate;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;
import com.fr.plugin.context.PluginContext;
import com.fr.stable.Filter;

/**
 * 用于推入校验的类. 请仔细编写,第一时间返回错误的结果
 */
public interface PluginValidator extends Filter<PluginContext> {
    /**
     * A single key object shared by every implementation, created once when the interface is
     * initialized.
     */
    StableKey<PluginValidator> KEY = new BaseStableKey<>();

    /**
     * @return 优先级
     */
    int getPriority();

    /**
     * 校验插件
     *
     * @param pluginContext 上下文环境
     * @return 校验结果
     */
    PluginValidateResult validate(PluginContext pluginContext);

}
