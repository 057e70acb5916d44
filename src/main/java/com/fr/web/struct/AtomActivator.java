/*
 * During module preparation, registers a plugin injection filter for WebCoalition attributes,
 * which links plugin web resources into Registry. When a plugin is switched on, its client atom is
 * wrapped with the plugin ID and registered under the class of the attached object. When the
 * plugin is switched off, the same wrapping is rebuilt and removed.
 */
package com.fr.web.struct;

import com.fr.module.extension.PrepareAdaptor;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.stable.fun.mark.WebCoalition;
import com.fr.web.struct.extra.ModificatorInjectUtil;

public class AtomActivator extends PrepareAdaptor {
    /**
     * 准备下
     */
    @Override
    public void prepare() {
        this.addMutable(PluginInjectionFilter.KEY,

                        new PluginInjectionFilter[]{new PluginInjectionFilter<WebCoalition>(WebCoalition.class) {
                            @Override
                            public void on(WebCoalition attribute, PluginContext context) {
                                Atom atom = ModificatorInjectUtil.wrapAtom(attribute.client(), context.getID());
                                Class cls = attribute.attach().getClass();
                                Registry.register(cls, atom);
                            }

                            @Override
                            public void off(WebCoalition attribute, PluginContext context) {
                                // Removal only succeeds if this newly wrapped atom equals the one
                                // registered earlier, since Registry removes by set equality.
                                Atom atom = ModificatorInjectUtil.wrapAtom(attribute.client(), context.getID());
                                Class cls = attribute.attach().getClass();
                                Registry.remove(cls, atom);
                            }
                        }}
        );
    }
}
