/*
 * Keeps one process-wide list of URL templates and answers whether a URL equals any of them once
 * rendered. Entries are added through the static register method and read or cleared through the
 * lazily created single instance. Both reach the same static list, so reset on the instance
 * removes entries that every caller registered.
 */
package com.fr.web.security;

import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CookieTokenWhiteListManager {

    private static List<String> whiteList = new ArrayList<String>();

    private volatile static CookieTokenWhiteListManager instance;

    public static CookieTokenWhiteListManager getInstance() {
        if (instance == null) {
            synchronized (CookieTokenWhiteListManager.class) {
                if (instance == null) {
                    instance = new CookieTokenWhiteListManager();
                }
            }
        }
        return instance;
    }

    public static void registerWhiteList(String whiteList) {

        // An empty or null entry is rejected. Duplicates are accepted and simply match twice as
        // often.
        if (StringUtils.isEmpty(whiteList)) {
            throw new IllegalArgumentException("white list url should not be null");
        }
        CookieTokenWhiteListManager.whiteList.add(whiteList);
    }

    /**
     * Each entry is rendered by TemplateUtils on every call, so the URL is compared with the
     * rendered text and not the raw entry. The first equal entry returns true; an empty list
     * returns false.
     */
    public boolean includedWhiteList(String url) throws Exception {
        for (String whiteListURL : whiteList) {
            if (ComparatorUtils.equals(url, TemplateUtils.render(whiteListURL))) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        whiteList.clear();
    }
}
