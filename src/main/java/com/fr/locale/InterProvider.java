package com.fr.locale;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Translated texts of the server. A key with no text in any resource is returned as it is.
 */
public interface InterProvider {

    /**
     * supported locales and their display names
     */
    Map<Locale, String> getSupportLocaleMap();

    /**
     * text in the current locale
     */
    String getLocText(String key);

    /**
     * text in the current locale with its {} placeholders filled by args
     */
    String getLocText(String key, String... args);

    /**
     * texts of the keys joined
     */
    String getLocText(String[] keys);

    /**
     * texts of the keys, each followed by the separator at its index
     */
    String getLocText(String[] keys, String[] separators);

    /**
     * Text of the key in the given locale instead of the current one.
     */
    String getLocText(String key, Locale locale);

    /**
     * Same, with the placeholders filled by args.
     */
    String getLocText(Locale locale, String key, String... args);

    /**
     * The methods from here on have the same signatures as those of LocaleManager.
     */
    void addResource(String path);

    void removeResource(String path);

    LocaleBundle getLocalBundle(Locale locale);

    List<LocaleFiles> getReverseList();

    List<LocaleFiles> getList();

    void clear();
}
