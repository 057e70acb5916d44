/*
 * Keeps the server locale as a stored string in a configuration object obtained lazily from
 * ConfigContext. getLocale parses that string and falls back to CHINA when it is blank or cannot
 * be parsed.
 */
package com.fr.i18n;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.log.FineLoggerFactory;
import com.fr.third.org.apache.commons.lang3.LocaleUtils;

import java.util.Locale;

/**
 * 服务器语言配置. The locale is stored as its string form, e.g. "zh_CN".
 */
public class LanguageConfig extends DefaultConfiguration {

    private static volatile LanguageConfig instance = null;

    private Conf<String> locale = Holders.simple(Locale.CHINA.toString());

    public static LanguageConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(LanguageConfig.class);
        }
        return instance;
    }

    /**
     * the server locale; CHINA when the stored value is empty or not a locale
     *
     * @return locale
     */
    public Locale getLocale() {
        String value = locale.get();
        if (value == null || value.trim().length() == 0) {
            return Locale.CHINA;
        }
        try {
            // Parsing uses the trimmed text, so " en_US " becomes Locale en_US; a malformed value
            // such as "en-" is logged and replaced by CHINA.
            return LocaleUtils.toLocale(value.trim());
        } catch (IllegalArgumentException e) {
            FineLoggerFactory.getLogger().error("invalid locale " + value + ", use " + Locale.CHINA, e);
            return Locale.CHINA;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        LanguageConfig cloned = (LanguageConfig) super.clone();
        // The holder field is replaced with locale.clone(), so the copy does not keep this
        // object's holder reference.
        cloned.locale = (Conf<String>) locale.clone();
        return cloned;
    }
}
