/*
 * Lazy singleton, created on the first getInstance through the holder class, that lists the five
 * supported locales, each mapped to the key of its display-name text. The map keeps insertion
 * order and is handed out only as an unmodifiable view.
 */
package com.fr.general;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 支持的国际化语言
 */
public class SupportLocale {

    private Map<Locale, String> supportLocaleMap;

    private SupportLocale() {
        supportLocaleMap = new LinkedHashMap<Locale, String>();
        supportLocaleMap.put(Locale.SIMPLIFIED_CHINESE, "Fine-Core_Simplified_Chinese_Language");
        supportLocaleMap.put(Locale.US, "Fine-Core_English_Language");
        supportLocaleMap.put(Locale.JAPAN, "Fine-Core_Japanese_Language");
        supportLocaleMap.put(Locale.TRADITIONAL_CHINESE, "Fine-Core_Traditional_Chinese_Language");
        supportLocaleMap.put(Locale.KOREA, "Fine-Core_Korea_Language");
    }

    public static SupportLocale getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static SupportLocale INSTANCE = new SupportLocale();
    }

    public Map<Locale, String> getLocaleMap() {
        return Collections.unmodifiableMap(supportLocaleMap);
    }

    public boolean isSupport(Locale locale) {
        // A linear scan with ComparatorUtils.equals, so a locale with only a language, such as
        // Locale.ENGLISH, does not match Locale.US.
        for (Locale supportLocale : supportLocaleMap.keySet()) {
            if (ComparatorUtils.equals(supportLocale, locale)) {
                return true;
            }
        }
        return false;
    }
}
