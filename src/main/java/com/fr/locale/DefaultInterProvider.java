/*
 * Implements InterProvider by delegating resource management to a LocaleManager created once per
 * instance. Single-key lookups go through getLocText(key, locale), which falls back to the current
 * GeneralContext locale and asks that locale's bundle for the text. The argument overloads then
 * fill {} placeholders using MessageFormatter.
 */
package com.fr.locale;

import com.fr.general.GeneralContext;
import com.fr.general.SupportLocale;
import com.fr.general.log.MessageFormatter;
import com.fr.locale.impl.FineLocaleManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The provider of designer texts: the resources added to it, in the current locale.
 */
class DefaultInterProvider implements InterProvider {

    private final LocaleManager localeManager = FineLocaleManager.create();

    @Override
    public Map<Locale, String> getSupportLocaleMap() {
        // Callers get a read-only view and cannot modify the support-locale map through it.
        return Collections.unmodifiableMap(SupportLocale.getInstance().getLocaleMap());
    }

    @Override
    public String getLocText(String key) {
        return getLocText(key, GeneralContext.getLocale());
    }

    @Override
    public String getLocText(String key, String... args) {
        return MessageFormatter.arrayFormat(getLocText(key), args).getMessage();
    }

    @Override
    public String getLocText(String[] keys) {
        return getLocText(keys, null);
    }

    @Override
    public String getLocText(String[] keys, String[] separators) {
        StringBuilder sb = new StringBuilder();
        // Separators are matched by index. With keys {a, b, c} whose texts are A, B, C and
        // separators {", "}, the result is "A, BC". A null separators array simply joins the
        // texts.
        for (int i = 0; i < keys.length; i++) {
            sb.append(getLocText(keys[i]));
            if (separators != null && separators.length > i) {
                sb.append(separators[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public String getLocText(String key, Locale locale) {
        // A null locale means the locale of the current context, the same one the single-argument
        // lookup uses.
        Locale l = locale == null ? GeneralContext.getLocale() : locale;
        return localeManager.getLocalBundle(l).getText(localeManager, key);
    }

    @Override
    public String getLocText(Locale locale, String key, String... args) {
        return MessageFormatter.arrayFormat(getLocText(key, locale), args).getMessage();
    }

    @Override
    public void addResource(String path) {
        localeManager.addResource(path);
    }

    @Override
    public void removeResource(String path) {
        localeManager.removeResource(path);
    }

    @Override
    public LocaleBundle getLocalBundle(Locale locale) {
        return localeManager.getLocalBundle(locale);
    }

    @Override
    public List<LocaleFiles> getReverseList() {
        return localeManager.getReverseList();
    }

    @Override
    public List<LocaleFiles> getList() {
        return localeManager.getList();
    }

    @Override
    public void clear() {
        localeManager.clear();
    }
}
