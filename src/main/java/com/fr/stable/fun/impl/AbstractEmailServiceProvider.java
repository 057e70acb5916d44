/*
 * Base for custom email senders with API level 1. Its selector accepts every receiver, so the
 * provider applies unconditionally unless a subclass narrows selector().
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.EmailServiceProvider;
import com.fr.stable.fun.assist.Selector;
import com.fr.stable.fun.mark.API;

/**
 * 自定义邮件发送
 */
@API(level = 1)
public abstract class AbstractEmailServiceProvider extends AbstractProvider implements EmailServiceProvider {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public Selector selector() {
        return Selector.ALWAYS;
    }

}
