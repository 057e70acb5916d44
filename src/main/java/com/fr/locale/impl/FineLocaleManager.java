/*
 * Keeps locale resources in a copy-on-write list in the order they were added, and caches one
 * LocaleBundle per locale. The cached bundle holds no resource of its own, so each lookup through
 * it reads this manager's list as it is at that moment, and resources added or removed later show
 * up in bundles already handed out. Add, remove and clear lock against one another, while the list
 * reads only take a snapshot without locking.
 */
package com.fr.locale.impl;

import com.fr.locale.LocaleBundle;
import com.fr.locale.LocaleFiles;
import com.fr.locale.LocaleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps locale resources in the order added; safe for concurrent reads while resources are added
 * or removed (plugins do so at run time).
 */
public class FineLocaleManager implements LocaleManager {

    private final List<LocaleFiles> list = new CopyOnWriteArrayList<LocaleFiles>();

    private final Map<Locale, LocaleBundle> bundles = new ConcurrentHashMap<Locale, LocaleBundle>();

    private FineLocaleManager() {
    }

    public static LocaleManager create() {
        return new FineLocaleManager();
    }

    @Override
    public synchronized void addResource(String path) {
        if (path == null) {
            return;
        }
        LocaleFiles files = new LocaleFiles(path);
        // Equal paths make equal LocaleFiles, so removing first moves a re-added resource to the
        // end, where its texts win. Without this the path would appear twice in the list.
        list.remove(files);
        list.add(files);
    }

    @Override
    public synchronized void removeResource(String path) {
        if (path == null) {
            return;
        }
        list.remove(new LocaleFiles(path));
    }

    @Override
    public LocaleBundle getLocalBundle(Locale locale) {
        Locale key = locale == null ? Locale.getDefault() : locale;
        LocaleBundle bundle = bundles.get(key);
        if (bundle == null) {
            // The bundle is made with no single resource, so its getText and getKV search the
            // manager passed to them.
            bundle = LocaleBundle.create(key);
            bundles.put(key, bundle);
        }
        return bundle;
    }

    @Override
    public List<LocaleFiles> getReverseList() {
        // Copies the list before reversing so the shared list keeps its order. For example,
        // resources added as A, B, C come back as C, B, A, which is the order LocaleBundle.getText
        // searches, so the last added wins.
        List<LocaleFiles> reverse = new ArrayList<LocaleFiles>(list);
        Collections.reverse(reverse);
        return reverse;
    }

    @Override
    public List<LocaleFiles> getList() {
        return new ArrayList<LocaleFiles>(list);
    }

    @Override
    public synchronized void clear() {
        list.clear();
        bundles.clear();
    }
}
