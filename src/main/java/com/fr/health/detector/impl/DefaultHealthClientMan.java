/*
 * Fallback client description with fixed key and description strings. help asks CloudCenter for
 * the URL of kind "help." plus the current locale, with ProductConstants.HELP_URL as the second
 * argument.
 */
package com.fr.health.detector.impl;

import com.fr.general.CloudCenter;
import com.fr.general.GeneralContext;
import com.fr.health.detector.HealthClientMan;
import com.fr.stable.ProductConstants;

import java.net.MalformedURLException;
import java.net.URL;

public class DefaultHealthClientMan implements HealthClientMan {
    private static final String KEY = "default_man";
    private static final String DESCRIPTION = "default_description";
    private static final String URL_PREFIX = "help.";

    @Override
    public String key() {
        return KEY;
    }

    @Override
    public String description() {
        return DESCRIPTION;
    }

    @Override
    public URL help() throws MalformedURLException {
        // For example, a locale that prints as zh_CN gives the kind "help.zh_CN".
        String url = CloudCenter.getInstance().acquireUrlByKind(URL_PREFIX + GeneralContext.getLocale(), ProductConstants.HELP_URL);
        // Throws MalformedURLException, declared by help, if the returned string is not a valid
        // URL.
        return new URL(url);
    }
}
