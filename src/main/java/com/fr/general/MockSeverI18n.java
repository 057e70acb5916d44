/*
 * Registers three fixed translation resource paths. Each marker is tested against the server scope
 * and the web scope separately: server markers go to InterProviderImpl and web markers go to
 * I18nResource, so a marker that matched both scopes would be added to both.
 */
package com.fr.general;

import com.fr.locale.LocaleMarker;
import com.fr.locale.LocaleScope;

public class MockSeverI18n {
    public static void start(){
        LocaleMarker[] markers = new LocaleMarker[]{
                LocaleMarker.create("com/fr/decision/server/i18n/server", LocaleScope.SERVER),
                LocaleMarker.create("com/fr/decision/web/i18n/dec", LocaleScope.WEB),
                LocaleMarker.create("com/fr/fineui/i18n/fineui", LocaleScope.WEB)
        };

        for (LocaleMarker marker : markers) {
            if (marker.match(LocaleScope.SERVER)) {
                InterProviderImpl.getInstance().addResource(marker.getPath());
            }
            if (marker.match(LocaleScope.WEB)) {
                I18nResource.getInstance().addResource(marker.getPath());
            }
        }
    }
}
