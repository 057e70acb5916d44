package com.fr.general;

import com.fr.locale.FrontProvider;
import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;
import com.fr.third.springframework.web.context.request.RequestContextHolder;
import com.fr.third.springframework.web.context.request.ServletRequestAttributes;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

/**
 * Supplies localized text for the front end by resolving the locale of the current web request and
 * passing the lookup to a wrapped InterProvider. Instances are created only through init, which
 * also registers the new one with InterProviderFactory.
 */
public class FrontProviderImpl implements FrontProvider {

    private InterProvider provider;

    private FrontProviderImpl(InterProvider provider) {
        this.provider = provider;
    }

    static void init(InterProvider provider) {
        FrontProviderImpl frontProvider = new FrontProviderImpl(provider);
        InterProviderFactory.registerFrontProvider(frontProvider);
    }

    @Override
    public String getLocText(String key) {
        Locale local = getLocale();
        return provider.getLocText(key, local);
    }

    @Override
    public String getLocText(String key, String... para) {
        Locale local = getLocale();
        // The wrapped provider takes the locale first when parameters are given, but second for
        // the plain key lookup.
        return provider.getLocText(local, key, para);
    }

    private Locale getLocale() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Outside a request, Spring's holder returns null, so WebUtils.getLocale receives null.
        return WebUtils.getLocale(attributes == null ? null : attributes.getRequest());
    }
}
