package com.fr.base;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Names of styles that templates referred to but the server preference config does not have, in
 * the order first met, so they can be reported or created later.
 */
public class TempNameStyle {

    private static final TempNameStyle INSTANCE = new TempNameStyle();

    /**
     * Insertion order is kept, and adding a name again does not move it.
     */
    private final Set<String> names = new LinkedHashSet<String>();

    private TempNameStyle() {
    }

    public static TempNameStyle getInstance() {
        return INSTANCE;
    }

    /**
     * Records a missing style name; null and repeated names are ignored.
     */
    public synchronized void addStyle(String name) {
        if (name != null) {
            names.add(name);
        }
    }

    public synchronized boolean isEmpty() {
        return names.isEmpty();
    }

    public synchronized void clear() {
        names.clear();
    }
}
