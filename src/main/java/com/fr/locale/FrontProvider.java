package com.fr.locale;

/**
 * Texts in the locale of the web request being served.
 */
public interface FrontProvider {

    /**
     * Text of the key in the locale of the request being served, not the server's current locale.
     */
    String getLocText(String key);

    String getLocText(String key, String... args);
}
