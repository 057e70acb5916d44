package com.fr.locale;

import java.util.List;
import java.util.Locale;

/**
 * The locale resources of one provider, in the order they were added; a text of a later resource
 * overrides the same key of an earlier one.
 */
public interface LocaleManager {

    /**
     * adds the resource with the given base path (added again, it moves to the end)
     */
    void addResource(String path);

    /**
     * Removes the resource with the same base path.
     */
    void removeResource(String path);

    /**
     * the texts of all resources in the given locale
     */
    LocaleBundle getLocalBundle(Locale locale);

    /**
     * resources, the last added first
     */
    List<LocaleFiles> getReverseList();

    /**
     * resources in the order added
     */
    List<LocaleFiles> getList();

    /**
     * Removes all resources.
     */
    void clear();
}
