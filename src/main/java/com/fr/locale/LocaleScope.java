package com.fr.locale;

/**
 * Where the texts of a locale resource are used.
 */
public enum LocaleScope {

    /**
     * texts the server itself uses (InterProviderFactory.getProvider())
     */
    SERVER,

    /**
     * texts sent to web pages (InterProviderFactory.getClientProvider())
     */
    WEB
}
