package com.fr.plugin.manage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Name-based resource lookups. With no engine, single lookups return null and getResources returns
 * an empty enumeration, so callers must handle both.
 */
public interface PluginResourceLoader {

    /**
     * find resource
     *
     * @return url
     */
    URL getResource(String name);

    /**
     * find resource as input stream
     *
     * @return input stream
     */
    InputStream getResourceAsStream(String name);

    /**
     * find resources
     *
     * @return enumeration
     */
    Enumeration<URL> getResources(String name) throws IOException;

    /**
     * find resource bundle
     *
     * @return resource bundle
     */
    ResourceBundle getBundle(String baseName, Locale locale);

}
