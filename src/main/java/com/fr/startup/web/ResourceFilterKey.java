package com.fr.startup.web;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;

/**
 * url过滤
 */
public abstract class ResourceFilterKey {
    /** mapping格式是servlet3.0的格式, 参考 {@link javax.servlet.FilterRegistration#addMappingForUrlPatterns} 方法的urlPatterns参数. */
    public static final StableKey<String> UrlMapping = new BaseStableKey<String>();
}
