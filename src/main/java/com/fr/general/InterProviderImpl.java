/*
 * Serves localized text for this package through one eagerly built instance, which reads the
 * supported locales, creates a locale manager, registers itself with InterProviderFactory and
 * hands itself to FrontProviderImpl. Every single-key lookup ends in the manager's bundle for a
 * locale: the overloads either pick the current context locale, fill placeholder arguments, or
 * join the texts of several keys. Resource add, remove, clear and list calls pass straight to the
 * same manager, so resources added here change what later lookups return.
 */
package com.fr.general;

import com.fr.general.log.MessageFormatter;
import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;
import com.fr.locale.LocaleBundle;
import com.fr.locale.LocaleFiles;
import com.fr.locale.LocaleManager;
import com.fr.locale.impl.FineLocaleManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class InterProviderImpl implements InterProvider {

    /**
     * Built when the class is first loaded, so the constructor's registration with the factory
     * happens at that moment, not on a later call.
     */
    private static InterProviderImpl instance = new InterProviderImpl();

    static InterProviderImpl getInstance(){
        return instance;
    }

    private Map<Locale, String> supportLocaleMap;

    private LocaleManager localeManager;

    // 将该类注册给InterProviderFactory，这会变成全局InterProvider的核心实现
    private InterProviderImpl() {
        supportLocaleMap = SupportLocale.getInstance().getLocaleMap();
        localeManager = FineLocaleManager.create();

        InterProviderFactory.registerProvider(this);

        // 前台资源
        FrontProviderImpl.init(this);
    }

    @Override
    public Map<Locale, String> getSupportLocaleMap() {
        // Callers get a read-only view; changes to the underlying map still show through it.
        return Collections.unmodifiableMap(supportLocaleMap);
    }

    @Override
    public String getLocText(String key) {
        return getLocText(key, GeneralContext.getLocale());
    }

    @Override
    public String getLocText(String key, String... args) {
        // Looks up the text in the current context locale first, then fills its placeholders from
        // args in order.
        return MessageFormatter.arrayFormat(getLocText(key), args).getMessage();
    }

    @Override
    public String getLocText(String[] keys) {
        return getLocText(keys, null);
    }

    @Override
    public String getLocText(String[] keys, String[] separators) {
        StringBuilder toReturn = new StringBuilder("");
        int length = keys.length;
        // Separator i is appended after the text of key i, and only while separators has an entry
        // at i. For example, keys [a, b, c] with separators [", "] give text(a) + ", " + text(b) +
        // text(c). A null separators array, as passed by the single-argument overload, joins the
        // texts with nothing between them.
        for (int i = 0; i < length; i++) {
            toReturn.append(getLocText(keys[i]));
            if (separators != null && separators.length > i) {
                toReturn.append(separators[i]);
            }
        }
        return toReturn.toString();
    }

    @Override
    public String getLocText(String key, Locale locale) {
        // A null locale means the current context locale, so callers may pass null to get the
        // default.
        locale = locale == null ? GeneralContext.getLocale() : locale;
        return localeManager.getLocalBundle(locale).getText(localeManager, key);
    }

    @Override
    public String getLocText(Locale locale, String key, String... args) {
        locale = locale == null ? GeneralContext.getLocale() : locale;
        return MessageFormatter.arrayFormat(localeManager.getLocalBundle(locale).getText(localeManager, key), args)
                .getMessage();
    }


    @Override
    public void addResource(String file) {
        localeManager.addResource(file);
    }

    @Override
    public void removeResource(String file) {
        localeManager.removeResource(file);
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
