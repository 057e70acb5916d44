/*
 * Unchecked exception base that keeps a locale key next to the message and resolves localized text
 * through the InterProviderFactory provider. The key-only constructor looks up the localized text
 * and uses it as the message; the other constructors take the message as given. toLocaleVal
 * returns the text for the key in the requested locale, or falls back to getMessage when the key
 * is null or empty.
 */
package com.fr.intelligence;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;

import java.util.Locale;

public abstract class IntelligenceLocalizedException extends IntelligenceRuntimeException implements IntelligenceLocalized{

    private String localeKey;

    public IntelligenceLocalizedException() {}

    public IntelligenceLocalizedException(String key) {
        super(InterProviderFactory.getProvider().getLocText(key));
        this.localeKey = key;
    }

    public IntelligenceLocalizedException(String message, String key) {
        super(message);
        this.localeKey = key;
    }

    public IntelligenceLocalizedException(Context context, String message, String key) {
        super(context, message);
        this.localeKey = key;
    }

    public IntelligenceLocalizedException(Throwable cause, String key) {
        super(cause);
        this.localeKey = key;
    }

    public IntelligenceLocalizedException(Context context, Throwable cause, String key) {
        super(context, cause);
        this.localeKey = key;
    }

    public IntelligenceLocalizedException(String message, Throwable cause, String key) {
        super(message, cause);
        this.localeKey = key;
    }

    public IntelligenceLocalizedException(Context context, String message, Throwable cause, String key) {
        super(context, message, cause);
        this.localeKey = key;
    }

    /**
     * get the key of locale
     */
    @Override
    public String getLocaleKey() {
        return localeKey;
    }

    @Override
    public boolean validateKey() {
        return StringUtils.isNotEmpty(this.localeKey);
    }

    @Override
    public String toLocaleVal(Locale locale) {
        // With no key, as after the no-argument constructor, this returns getMessage(), which is
        // then null.
        return validateKey() ? toLocalVal(this.localeKey, locale) : getMessage();
    }

    /**
     * Subclasses may override this lookup; toLocaleVal calls it only for a non-empty key.
     */
    protected String toLocalVal(String key, Locale locale) {
        return InterProviderFactory.getProvider().getLocText(key, locale);
    }
}
