/*
 * Configuration holding one switch, whether the remote evaluation limit applies, which defaults to
 * on. The instance is fetched from the config context on first use and then cached.
 */
package com.fr.security;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Web安全相关的配置
 */
public class WebSecurityConfig extends DefaultConfiguration {

    private static volatile WebSecurityConfig instance = null;

    /**
     * 是否限制远程计算中的危险函数, 默认开启
     */
    private Conf<Boolean> remoteEvaluateLimitEnabled = Holders.simple(true);

    public static WebSecurityConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(WebSecurityConfig.class);
        }
        return instance;
    }

    public boolean isRemoteEvaluateLimitEnabled() {
        return remoteEvaluateLimitEnabled.get();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WebSecurityConfig cloned = (WebSecurityConfig) super.clone();
        // The holder is cloned too, so changing the copy's setting leaves the original's
        // untouched.
        cloned.remoteEvaluateLimitEnabled = (Conf<Boolean>) remoteEvaluateLimitEnabled.clone();
        return cloned;
    }
}
