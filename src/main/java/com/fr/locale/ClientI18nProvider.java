package com.fr.locale;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Texts sent to web pages.
 */
public interface ClientI18nProvider {

    /**
     * every key and text of all resources in the given locale
     */
    Map<String, String> getEntireKV(Locale locale);

    void addResource(String path);

    void removeResource(String path);

    LocaleBundle getLocalBundle(Locale locale);

    List<LocaleFiles> getReverseList();

    List<LocaleFiles> getList();

    void clear();
}
