/*
 * Starts the base server module. After the parent start runs, it obtains the privilege provider,
 * registers the extra-class manager and the plugin error collector as marked objects, and
 * registers a bundle of core web scripts. It also answers the framework's queries for services to
 * register, weblet creators, and the lists of script, CSS, chart and test file paths. The script
 * list registered at start repeats the one returned by getFiles4WebClient.
 */
package com.fr.module;

import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.PluginCollector;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.services.LayoutService;

public class BaseModule extends ServerModule {
    public void start() {
        // The parent start runs first, so its setup is done before this module registers anything.
        super.start();
        // The returned provider is not used. The call is made only for the effect of getting the
        // instance.
        PrivilegeManager.getProviderInstance();
        // Other code looks these objects up by these marker keys. The extra-class manager uses the
        // provider's XML tag, and the collector uses a literal name.
        StableFactory.registerMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManager.getInstance());
        StableFactory.registerMarkedObject("PluginErrorCollector", PluginCollector.getCollector());

        // Registers the script bundle named "fr.base.js" against this module. Its paths match
        // getFiles4WebClient entry for entry, so a change to one list usually needs the same
        // change in the other.
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("fr.base.js") {
            public String[] filePaths() {
                return new String[]{
                        "/com/fr/web/load.js",

                        "/com/fr/web/core/js/events.js",

                        "/com/fr/web/core/js/jquery.base.js",
                        "/com/fr/web/core/js/jquery.format.js",
                        "/com/fr/web/core/js/jquery.observer.js",
                        "/com/fr/web/core/js/jquery.widget.js",
                        "/com/fr/web/core/js/jquery.message.js",
                        "/com/fr/web/core/js/jLayout.js",
                        "/com/fr/web/core/js/third/jquery.sizes.js",
                        "/com/fr/web/core/js/jquery.jlayout.js",
                        "/com/fr/web/core/js/jquery.caretInsert.js",
                        "/com/fr/web/core/js/jquery.date.js",
                        "/com/fr/web/core/js/widget.layout.js",
                        "/com/fr/web/core/js/jquery.tools.js",
                        "/com/fr/web/core/js/jquery.watermark.js",
                        "/com/fr/web/core/js/widget.container.js",
                        "/com/fr/web/core/js/widget/widget.quicklist.js",
                        "/com/fr/web/core/js/widget/widget.quickbutton.js",
                        "/com/fr/web/core/js/widget/widget.grid.js",
                        "/com/fr/web/core/js/widget/widget.quickgrid.js",
                        "/com/fr/web/core/js/widget/widget.asygngrid.js",
                        "/com/fr/web/core/js/core.bridge.js",
                };
            }
        });
    }

    /**
     * Registers a single service, a new LayoutService, each time this is called.
     */
    public Service[] service4Register() {
        return new Service[]{
                new LayoutService()
        };
    }

    /**
     * This module contributes no weblet creators. It returns an empty array, not null.
     */
    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[]{};
    }

    /**
     * 获取web端单元测试文件路径
     */
    public String[] getFiles4WebUnitTest() {
        // Script tests for the web unit test run. Each file pairs with a core script in the client
        // list, for example test.jLayout.js with jLayout.js.
        return new String[]{
                "/com/fr/web/core/js/test.jquery.base.js",
                "/com/fr/web/core/js/test.jquery.format.js",
                "/com/fr/web/core/js/test.jquery.ux.js",
                "/com/fr/web/core/js/test.widget.ux.js",
                "/com/fr/web/core/js/test.jLayout.js",
        };
    }

    /**
     * Same paths, in the same order, as the bundle registered in start.
     */
    public String[] getFiles4WebClient() {
        return new String[]{
                "/com/fr/web/load.js",

                "/com/fr/web/core/js/events.js",

                "/com/fr/web/core/js/jquery.base.js",
                "/com/fr/web/core/js/jquery.format.js",
                "/com/fr/web/core/js/jquery.observer.js",
                "/com/fr/web/core/js/jquery.widget.js",
                "/com/fr/web/core/js/jquery.message.js",
                "/com/fr/web/core/js/jLayout.js",
                "/com/fr/web/core/js/third/jquery.sizes.js",
                "/com/fr/web/core/js/jquery.jlayout.js",
                "/com/fr/web/core/js/jquery.caretInsert.js",
                "/com/fr/web/core/js/jquery.date.js",
                "/com/fr/web/core/js/widget.layout.js",
                "/com/fr/web/core/js/jquery.tools.js",
                "/com/fr/web/core/js/jquery.watermark.js",
                "/com/fr/web/core/js/widget.container.js",
                "/com/fr/web/core/js/widget/widget.quicklist.js",
                "/com/fr/web/core/js/widget/widget.quickbutton.js",
                "/com/fr/web/core/js/widget/widget.grid.js",
                "/com/fr/web/core/js/widget/widget.quickgrid.js",
                "/com/fr/web/core/js/widget/widget.asygngrid.js",
                "/com/fr/web/core/js/core.bridge.js",
        };
    }

    /**
     * This module supplies no chart scripts. It returns the shared empty array, so callers can
     * iterate without a null check.
     */
    public String[] getChartFiles4WebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * The IE chart list is empty too, the same as the normal chart list.
     */
    public String[] getChartFiles4IEWebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * Widget stylesheets shared by the web client. Currently these are the only CSS files the
     * module exposes.
     */
    private String[] getCommonCSSFiles4WebClient() {
        return new String[]{
                "/com/fr/web/core/css/widget/basic/widget.quickgrid.css",
                "/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
                "/com/fr/web/core/css/widget/basic/widget.quicklist.css",
                "/com/fr/web/core/css/widget/basic/widget.container.css",
                "/com/fr/web/core/css/widget/basic/widget.message.css"
        };
    }

    public String[] getCssFiles4WebClient() {
        return getCommonCSSFiles4WebClient();
    }

    /**
     * The display name is the localized text for the key "baseModule".
     */
    public String getInterNationalName() {
        return Inter.getLocText("baseModule");
    }
}
