package com.fr.general.locale;

/**
 * A value that depends on the current locale, e.g. the default font of each language.
 *
 * @param <T> type of the value
 */
public interface LocaleMark<T> {

    /**
     * the value for the current locale
     *
     * @return value
     */
    T getValue();
}
