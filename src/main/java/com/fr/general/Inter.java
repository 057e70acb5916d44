package com.fr.general;

import java.util.Locale;
import java.util.Map;

/**
 * Static facade; every call goes to the single InterProviderImpl instance.
 */
@Deprecated
public class Inter {

    public static InterProviderImpl getInstance() {
        return InterProviderImpl.getInstance();
    }

    /**
     * 获取支持的语言
     *
     * @return map
     */
    public static Map<Locale, String> getSupportLocaleMap() {
        return InterProviderImpl.getInstance().getSupportLocaleMap();
    }

    /**
     * 根据key来获取当地语言
     * @param key key
     * @return 当地语言
     */
    public static String getLocText(String key) {
        return InterProviderImpl.getInstance().getLocText(key);
    }

    /**
     * 传入占位符填充语言。
     * @param key 本地化key
     * @param args 本地化语言占位参数
     * @return 本地化语言
     */
    public static String getLocText(String key, String... args) {
        // Placeholders in the text for key are filled from args by MessageFormatter.
        return InterProviderImpl.getInstance().getLocText(key, args);
    }

    /**
     * 根据字符串数组获得当地语言
     * @param keys keys
     * @return 当地语言
     */
    public static String getLocText(String[] keys) {
        return InterProviderImpl.getInstance().getLocText(keys);
    }

    /**
     * 根据两个字符串数组获得当地语言，中间的分隔符可以指定。
     * @param keys 本地化key
     * @param separators 本地化分隔符
     * @return 本地后通过分隔符连接的字符串。
     */
    public static String getLocText(String[] keys, String[] separators) {
        // separators[i] follows keys[i]; missing separators are simply left out.
        return InterProviderImpl.getInstance().getLocText(keys, separators);
    }


    /**
     * 根据国际化key和指定locale获取当地语言
     *
     * @param key    国际化key
     * @param locale 指定locale
     * @return 根据当前环境中指定locale来获取当地语言
     */
    public static String getLocText(String key, Locale locale) {
        // A null locale falls back to the current GeneralContext locale.
        return InterProviderImpl.getInstance().getLocText(key, locale);
    }
}
