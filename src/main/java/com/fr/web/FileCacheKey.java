/*
 * Serves as a map key made of three values: a resource name, a locale and a servlet URL. equals
 * and hashCode both use all three fields, so keys with the same values hash alike. Two null fields
 * count as equal.
 */
package com.fr.web;

import com.fr.general.ComparatorUtils;

import java.util.Locale;

public class FileCacheKey {
    private String resources;
    private Locale locale;
    private String servletURL;

    FileCacheKey(String resources, Locale locale, String servletURL) {
        this.resources = resources;
        this.locale = locale;
        this.servletURL = servletURL;
    }

    /**
     * Leaves locale and servletURL null, so this key equals only other keys built with the same
     * resources and those same two null fields.
     */
    FileCacheKey(String resources) {
        this.resources = resources;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileCacheKey that = (FileCacheKey) o;

        if (locale != null ? !ComparatorUtils.equals(locale, that.locale) : that.locale != null) return false;
        if (resources != null ? !ComparatorUtils.equals(resources, that.resources) : that.resources != null)
            return false;
        if (servletURL != null ? !ComparatorUtils.equals(servletURL, that.servletURL) : that.servletURL != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result = resources != null ? resources.hashCode() : 0;
        // Uses the usual 31-multiplier combination, with 0 for a null field. The fields are
        // combined in a different order from equals, which does not affect correctness.
        result = 31 * result + (servletURL != null ? servletURL.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }

}
