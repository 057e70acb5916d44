package com.fr.locale;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A locale resource contributed by a module: the base path of its properties files
 * (e.g. "com/fr/xxx/i18n/server" for server_zh_CN.properties ...) and the scopes it serves.
 */
public class LocaleMarker {

    private final String path;

    private final Set<LocaleScope> scopes;

    private LocaleMarker(String path, Set<LocaleScope> scopes) {
        this.path = path;
        // Read-only view, so match always sees the scopes given at creation.
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    /**
     * a marker for the given path; with no scope given it serves the server
     *
     * @param path   base path of the properties files
     * @param scopes scopes
     * @return the marker
     */
    public static LocaleMarker create(String path, LocaleScope... scopes) {
        if (path == null) {
            throw new IllegalArgumentException("path cannot be null");
        }
        // Kept in an EnumSet, so duplicate scopes collapse.
        Set<LocaleScope> set = EnumSet.noneOf(LocaleScope.class);
        // No scopes means server only, never web.
        if (scopes == null || scopes.length == 0) {
            set.add(LocaleScope.SERVER);
        } else {
            // A null element in scopes throws NullPointerException from the EnumSet.
            set.addAll(Arrays.asList(scopes));
        }
        return new LocaleMarker(path, set);
    }

    public String getPath() {
        return path;
    }

    /**
     * whether the resource serves the given scope
     *
     * @param scope scope
     * @return true if it does
     */
    public boolean match(LocaleScope scope) {
        return scopes.contains(scope);
    }

    @Override
    public String toString() {
        return "LocaleMarker{" + path + ", " + scopes + "}";
    }
}
