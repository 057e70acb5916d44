/*
 * Maps language codes to Locale objects. Each constant supplies a locale and a description equal
 * to its upper-case name. parse upper-cases the code and returns the locale of the first constant
 * whose description appears anywhere in it. If no constant matches, it splits the code on
 * underscores and builds a Locale from the parts.
 */
package com.fr.general;

import com.fr.stable.StringUtils;

import java.util.Locale;

public enum LocaleType {
    // 语言代码格式为: language_country.
    JA {
        @Override
        public Locale getLocale() {
            return Locale.JAPAN;
        }

        @Override
        public String localeDescription() {

            return JA.name();
        }
    },

    KO {
        @Override
        public Locale getLocale() {
            return Locale.KOREA;
        }

        @Override
        public String localeDescription() {

            return KO.name();
        }
    },

    HANS {
        @Override
        public Locale getLocale() {
            return Locale.CHINA;
        }

        @Override
        public String localeDescription() {

            return HANS.name();
        }
    },

    HANT {
        @Override
        public Locale getLocale() {
            return Locale.TAIWAN;
        }

        @Override
        public String localeDescription() {

            return HANT.name();
        }
    },

    RU {
        @Override
        public Locale getLocale() {
            return new Locale("ru", "RU");
        }

        @Override
        public String localeDescription() {

            return RU.name();
        }
    },

    UZ {
        @Override
        public Locale getLocale() {
            return new Locale("uz", "UZ");
        }

        @Override
        public String localeDescription() {

            return UZ.name();
        }
    };


    public static Locale parse(String languageCode) {

        return parse(languageCode, Locale.US);
    }

    /**
     * An empty code falls back to the default locale's string form; for example, Locale.US becomes
     * "en_US". With no default locale, the method returns null.
     */
    public static Locale parse(String languageCode, Locale defaultLocale) {

        if (StringUtils.isEmpty(languageCode)) {
            if (defaultLocale == null) {
                return null;
            }
            languageCode = String.valueOf(defaultLocale);
        }
        // Constants are tried in declaration order and matched as substrings. For example,
        // "zh_HANT" matches HANT and gives Locale.TAIWAN, while "ja_JP" matches JA and gives
        // Locale.JAPAN.
        for (LocaleType type : values()) {
            if (languageCode.toUpperCase().indexOf(type.localeDescription()) != -1) {
                return type.getLocale();
            }
        }

        // No constant matched. For example, "en_US" splits into en and US. Parts after the second
        // are ignored, and a code with no underscore gives a locale with an empty country.
        String[] pair = languageCode.split("_");
        if (pair.length > 1) {
            return new Locale(pair[0], pair[1]);
        }

        return new Locale(pair[0], StringUtils.EMPTY);
    }

    /**
     * @return 返回地区
     */
    public Locale getLocale() {
        // Each of the six constants overrides this method and localeDescription, so these base
        // bodies are not reached through any of them.
        return Locale.US;
    }

    public String localeDescription () {

        return StringUtils.EMPTY;
    }
}
