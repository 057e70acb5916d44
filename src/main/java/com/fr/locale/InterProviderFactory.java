package com.fr.locale;

import com.fr.general.I18nResource;
import com.fr.general.Inter;

/**
 * Where the text providers are found. The general module registers the server, web-page and
 * request providers when it loads; until then its providers are loaded on first use. Designer
 * texts have a provider of the resources added to it.
 */
public class InterProviderFactory {

    /**
     * Created eagerly, so designer texts need no registration; it holds only the resources callers
     * add to it.
     */
    private static final DefaultInterProvider DESIGN = new DefaultInterProvider();

    private static volatile InterProvider provider;

    private static volatile ClientI18nProvider clientProvider;

    private static volatile FrontProvider frontProvider;

    private InterProviderFactory() {
    }

    /**
     * the provider of server texts
     */
    public static InterProvider getProvider() {
        // The volatile field is read once, so the null check and the return see the same value.
        InterProvider p = provider;
        return p == null ? Inter.getInstance() : p;
    }

    /**
     * Replaces any earlier provider; registering null brings back the Inter fallback.
     */
    public static void registerProvider(InterProvider interProvider) {
        provider = interProvider;
    }

    /**
     * the provider of texts sent to web pages
     */
    public static ClientI18nProvider getClientProvider() {
        // Read once for the same reason as in getProvider.
        ClientI18nProvider p = clientProvider;
        return p == null ? I18nResource.getInstance() : p;
    }

    public static void registerClientProvider(ClientI18nProvider provider) {
        clientProvider = provider;
    }

    public static void registerFrontProvider(FrontProvider provider) {
        frontProvider = provider;
    }

    /**
     * the provider of designer texts
     */
    public static InterProvider getDesignI18nProvider() {
        return DESIGN;
    }
}
