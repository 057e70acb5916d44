/*
 * Base for SMS service providers. It reports API level 1, takes its identity from
 * AbstractProvider, and defaults the selector to Selector.ALWAYS.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.SMSServiceProvider;
import com.fr.stable.fun.assist.Selector;
import com.fr.stable.fun.mark.API;

/**
 * 自己实现短信服务, 可以继承该类.
 */
@API(level = 1)
public abstract class AbstractSMSServiceProvider extends AbstractProvider implements SMSServiceProvider {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * 获取短信的组件
     */
    @Override
    public Selector selector() {
        return Selector.ALWAYS;
    }
}
