package com.fr.plugin.context;

import com.fr.plugin.basic.ClassPathHolder;
import com.fr.plugin.license.Licensed;
import com.fr.plugin.view.PluginView;

/**
 * 插件信息,自描述
 */
interface PluginInformationProvider extends PluginView,
        InjectionChecker,
        Licensed,
        ClassPathHolder {

}
