package com.fr.intelligence;

import java.util.Locale;

/**
 * An exception whose message is a locale key, so it can be shown in any language.
 */
public interface IntelligenceLocalized {

    /**
     * the locale key of the message
     */
    String getLocaleKey();

    /**
     * whether a locale key is present
     */
    boolean validateKey();

    /**
     * the message in the given locale
     */
    String toLocaleVal(Locale locale);
}
