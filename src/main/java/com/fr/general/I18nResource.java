/*
 * Serves web-side localized text through one instance built when the class is initialized. The
 * constructor creates a FineLocaleManager and registers the instance with InterProviderFactory as
 * the client provider, so first use of the class also registers it. Every method delegates to that
 * manager, and getEntireKV merges each registered locale file's entries for a locale into one new
 * map.
 */
package com.fr.general;

import com.fr.locale.ClientI18nProvider;
import com.fr.locale.InterProviderFactory;
import com.fr.locale.LocaleBundle;
import com.fr.locale.LocaleFiles;
import com.fr.locale.LocaleManager;
import com.fr.locale.impl.FineLocaleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class I18nResource implements ClientI18nProvider {
    private static I18nResource instance = new I18nResource();

    private LocaleManager localeManager;

    public static I18nResource getInstance() {
        return instance;
    }

    private I18nResource() {
        localeManager = FineLocaleManager.create();
        InterProviderFactory.registerClientProvider(this);
    }

    @Override
    public Map<String, String> getEntireKV(Locale locale) {
        Map<String, String> kv = new HashMap<String, String>();
        for (LocaleFiles localeFiles : localeManager.getList()) {
            // Files are merged in getList order, so a key present in several files keeps the value
            // from the last one.
            kv.putAll(localeFiles.getBundle(locale).getKV(localeManager));
        }
        return kv;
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
