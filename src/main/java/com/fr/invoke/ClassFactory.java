/*
 * Resolves a class by name with Class.forName, then falls back to finders registered on one shared
 * instance, and throws ClassNotFoundException when none yields a class.
 */
package com.fr.invoke;

import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClassFactory implements ClassFinder {

    private static final ClassFactory INSTANCE = new ClassFactory();
    /**
     * Copy-on-write list, so a lookup iterates a snapshot while finders are added or cleared from
     * other threads.
     */
    private final List<ClassFinder> finders;

    private ClassFactory() {
        this.finders = new CopyOnWriteArrayList<ClassFinder>();
    }

    public static ClassFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Null finders are dropped, so the lookup loop never calls a null entry.
     */
    public void addFinder(ClassFinder finder) {
        if (finder != null) {
            finders.add(finder);
        }
    }

    public void clear() {
        finders.clear();
    }

    @Override
    public Class<?> classForName(String name) throws ClassNotFoundException {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Fall back to the registered finders; the first one that does not throw wins
            for (ClassFinder finder : finders) {
                try {
                    clazz = finder.classForName(name);
                    break;
                } catch (ClassNotFoundException ex) {
                    FineLoggerFactory.getLogger().debug("Class {} not found by finder {}", name, finder);
                }
            }
        }
        // Also reached when a finder returns null without throwing: the loop already stopped
        // there, so later finders were skipped.
        if (clazz == null) {
            throw new ClassNotFoundException(name);
        }
        return clazz;
    }

}
