package com.fr.locale;

import com.fr.log.FineLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The properties files of one locale resource: path.properties, path_en.properties,
 * path_zh_CN.properties ... found on the class path. The texts of a locale are those of
 * path.properties, overridden by the language file, overridden by the language and country file;
 * a locale with no file of its own uses en_US. Files are read as UTF-8 once per locale.
 */
public class LocaleFiles {

    private static final String SUFFIX = ".properties";

    private final String path;

    /**
     * Merged texts per locale, read from the class path once; the values are unmodifiable maps.
     */
    private final Map<Locale, Map<String, String>> cache = new ConcurrentHashMap<Locale, Map<String, String>>();

    /**
     * One bundle object per locale, reused across calls.
     */
    private final Map<Locale, LocaleBundle> bundles = new ConcurrentHashMap<Locale, LocaleBundle>();

    public LocaleFiles(String path) {
        if (path == null) {
            throw new IllegalArgumentException("path cannot be null");
        }
        // Normalised so that "/a\b.properties" and "a/b" give the same path, and so compare equal.
        this.path = trimPath(path);
    }

    private static String trimPath(String path) {
        String p = path.replace('\\', '/');
        if (p.endsWith(SUFFIX)) {
            p = p.substring(0, p.length() - SUFFIX.length());
        }
        // Leading slashes are removed because ClassLoader.getResources takes names without one.
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    /**
     * the texts of this resource in the given locale
     *
     * @param locale locale
     * @return bundle
     */
    public LocaleBundle getBundle(Locale locale) {
        // A null locale means the JVM default at the time of the call, and the bundle is cached
        // under that locale.
        Locale key = locale == null ? Locale.getDefault() : locale;
        LocaleBundle bundle = bundles.get(key);
        if (bundle == null) {
            bundle = new LocaleBundle(key, this);
            bundles.put(key, bundle);
        }
        return bundle;
    }

    /**
     * the text of the key in the locale, or null if this resource has none
     */
    String getText(Locale locale, String key) {
        return getKV(locale).get(key);
    }

    /**
     * all keys and texts in the locale (read only)
     */
    Map<String, String> getKV(Locale locale) {
        Locale key = locale == null ? Locale.getDefault() : locale;
        Map<String, String> kv = cache.get(key);
        if (kv == null) {
            // Wrapped read-only because the same map is handed to every caller.
            kv = Collections.unmodifiableMap(load(key));
            cache.put(key, kv);
        }
        return kv;
    }

    private Map<String, String> load(Locale locale) {
        Map<String, String> result = new HashMap<String, String>();
        // The base file is read first, so the language and country files read after it override
        // its keys. Example: zh_CN reads path.properties, then path_zh.properties, then
        // path_zh_CN.properties.
        read(path + SUFFIX, result);
        boolean found = false;
        if (locale.getLanguage().length() > 0) {
            found |= read(path + "_" + locale.getLanguage() + SUFFIX, result);
            if (locale.getCountry().length() > 0) {
                found |= read(path + "_" + locale.getLanguage() + "_" + locale.getCountry() + SUFFIX, result);
            }
        }
        // Falls back only when neither a language nor a country file exists; the base file does
        // not count. A locale with no language also ends here. en_US itself skips this, having
        // been read above.
        if (!found && !Locale.US.equals(locale)) {
            read(path + "_" + Locale.US.getLanguage() + SUFFIX, result);
            read(path + "_" + Locale.US.getLanguage() + "_" + Locale.US.getCountry() + SUFFIX, result);
        }
        return result;
    }

    /**
     * reads every copy of the file on the class path into the map
     *
     * @return whether any was found
     */
    private boolean read(String name, Map<String, String> target) {
        List<URL> urls = new ArrayList<URL>();
        try {
            // The context loader is tried first; the loader of this class is the fallback when
            // there is none.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = LocaleFiles.class.getClassLoader();
            }
            Enumeration<URL> e = loader.getResources(name);
            while (e.hasMoreElements()) {
                urls.add(e.nextElement());
            }
            // The loader of this class is tried only when the context loader finds nothing, and
            // never twice when the two are the same.
            if (urls.isEmpty() && loader != LocaleFiles.class.getClassLoader()) {
                e = LocaleFiles.class.getClassLoader().getResources(name);
                while (e.hasMoreElements()) {
                    urls.add(e.nextElement());
                }
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // A lookup failure counts as not found, which can trigger the en_US fallback.
            return false;
        }
        // Every copy on the class path is merged in the order found; a later copy overrides a key
        // of an earlier one.
        for (URL url : urls) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = url.openStream();
                // Read as UTF-8 rather than the ISO-8859-1 that Properties uses for a byte stream.
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error("read locale file " + url + " failed", e);
                // An unreadable copy is skipped; the others are still merged and the file still
                // counts as found.
                continue;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                        // nothing to do
                    }
                }
            }
            for (String key : properties.stringPropertyNames()) {
                target.put(key, properties.getProperty(key));
            }
        }
        return !urls.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the normalised path, which lets a manager replace or remove a resource by
        // path alone.
        return o instanceof LocaleFiles && path.equals(((LocaleFiles) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
