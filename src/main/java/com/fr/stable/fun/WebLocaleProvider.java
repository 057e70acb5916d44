package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import java.util.Locale;

/**
 * 由语言字符串得到Locale
 */
public interface WebLocaleProvider extends Mutable {

    /**
     * 得到Locale
     *
     * @param local 语言字符串
     * @return Locale, 不处理时为null
     */
    Locale dispatchLocale(String local);
}
