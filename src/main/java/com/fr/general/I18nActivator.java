/*
 * Loads locale resources when the module starts and clears them when it stops. start empties the
 * web resource registry, then registers each locale marker's path with the server-side provider,
 * the web-side I18nResource, or both, by the scopes the marker matches. Outside designer startup
 * it also waits for the config-ready event and then sets the global locale from LanguageConfig.
 */
package com.fr.general;

import com.fr.config.ConfigEvent;
import com.fr.event.Event;
import com.fr.event.ListenerAdaptor;
import com.fr.i18n.LanguageConfig;
import com.fr.locale.InterMutableKey;
import com.fr.locale.LocaleMarker;
import com.fr.locale.LocaleScope;
import com.fr.module.Activator;
import com.fr.module.ModuleContext;

public class I18nActivator extends Activator {
    @Override
    public void start() {
        I18nResource.getInstance().clear();

        for (LocaleMarker marker : findMutable(InterMutableKey.Path)) {
            if (marker.match(LocaleScope.SERVER)) {
                InterProviderImpl.getInstance().addResource(marker.getPath());
            }
            if (marker.match(LocaleScope.WEB)) {
                I18nResource.getInstance().addResource(marker.getPath());
            }
        }

        listenConfigReady();
    }

    private void listenConfigReady() {
        if (ModuleContext.isDesignerStartup()) {
            return;
        }
        listenEvent(ConfigEvent.READY, new ListenerAdaptor() {
            @Override
            protected void on(Event event) {
                GeneralContext.setLocale(LanguageConfig.getInstance().getLocale());
            }
        });
    }

    @Override
    public void stop() {
        InterProviderImpl.getInstance().clear();
        I18nResource.getInstance().clear();
    }
}
