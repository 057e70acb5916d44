package com.fr.locale;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;

/**
 * Keys under which modules contribute locale resources to the i18n activator.
 */
public class InterMutableKey {

    /**
     * locale resources (base path and scopes)
     */
    public static final StableKey<LocaleMarker> Path = new BaseStableKey<LocaleMarker>();

    /**
     * No instances; the class only holds the key.
     */
    private InterMutableKey() {
    }
}
