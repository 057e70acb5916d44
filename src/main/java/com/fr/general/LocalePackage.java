/*
 * Holds several resource bundles and looks up a key across them. addResourceBundle loads a bundle
 * and stores it with a null key set. getLocText fills each bundle's key set the first time that
 * bundle is consulted, then returns the first non-empty value it finds, or the key itself.
 */
package com.fr.general;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * @see InterProviderImpl
 */
public class LocalePackage {

    // 可能有多个 local api 被 define.
    private Map<ResourceBundle, Set<String>> map = new HashMap<ResourceBundle, Set<String>>();

    public void addResourceBundle(Locale locale, String localeapi) {
        try {
            ResourceBundle bundle = IOUtils.getBundle(localeapi, locale, Inter.class);
            // Null marks the key set as not yet computed. If loading fails, the error is only
            // logged and nothing is added.
            map.put(bundle, null);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public Set<ResourceBundle> getKindsOfResourceBundle() {
        return Collections.unmodifiableSet(this.map.keySet());
    }

    public String getLocText(String key) {

        // HashMap iteration has no fixed order, so when two bundles define the same key, which one
        // wins is not fixed.
        for (ResourceBundle bundle : this.map.keySet()) {
            Set<String> s = map.get(bundle);
            if (s == null) {
                // 首次访问时缓存该bundle的key集合
                s = this.handleKeySet(bundle);
                map.put(bundle, s);
            }

            if (s.contains(key)) {
                String value = bundle.getString(key);
                if (StringUtils.isNotEmpty(value)) {
                    return value;
                }
            }
        }

        // No bundle had a non-empty value, so the key itself is returned as the text; for example,
        // getLocText("X") gives "X".
        return key;
    }

    public Set<String> handleKeySet(ResourceBundle bundle) {

        Set<String> s = new HashSet<String>();
        Enumeration<String> e = bundle.getKeys();
        while (e.hasMoreElements()) {
            s.add(e.nextElement());
        }
        return s;
    }
}
