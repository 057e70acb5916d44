package com.fr.locale;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The texts of a locale: of one resource (made by LocaleFiles.getBundle) or of all resources of a
 * manager (made by LocaleManager.getLocalBundle), where the resource added last wins.
 */
public class LocaleBundle {

    private final Locale locale;

    /**
     * the one resource, or null for all resources of the manager
     */
    private final LocaleFiles files;

    /**
     * A null files makes a bundle over a manager's resources, as create does.
     */
    LocaleBundle(Locale locale, LocaleFiles files) {
        this.locale = locale;
        this.files = files;
    }

    /**
     * a bundle of all resources of a manager in the locale
     */
    public static LocaleBundle create(Locale locale) {
        return new LocaleBundle(locale, null);
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * the text of the key, or the key itself if no resource has it
     *
     * @param manager manager whose resources are searched (when this is not a single resource)
     * @param key     key
     * @return text
     */
    public String getText(LocaleManager manager, String key) {
        // A null key gives null, not the key.
        if (key == null) {
            return null;
        }
        // A single-resource bundle ignores the manager argument.
        if (files != null) {
            String text = files.getText(locale, key);
            return text == null ? key : text;
        }
        if (manager != null) {
            // Searched from the last added resource, so the first hit is the text that wins.
            List<LocaleFiles> list = manager.getReverseList();
            for (LocaleFiles f : list) {
                String text = f.getText(locale, key);
                if (text != null) {
                    return text;
                }
            }
        }
        // With no manager or no hit, the key itself stands in for the text.
        return key;
    }

    /**
     * every key and text
     *
     * @param manager manager whose resources are merged (when this is not a single resource)
     * @return keys and texts
     */
    public Map<String, String> getKV(LocaleManager manager) {
        // A fresh map on each call, so changing it never touches the cached texts.
        Map<String, String> kv = new HashMap<String, String>();
        if (files != null) {
            kv.putAll(files.getKV(locale));
        } else if (manager != null) {
            // Merged in the order added, so putAll lets later resources overwrite earlier keys:
            // the same winner as getText.
            for (LocaleFiles f : manager.getList()) {
                kv.putAll(f.getKV(locale));
            }
        }
        return kv;
    }
}
