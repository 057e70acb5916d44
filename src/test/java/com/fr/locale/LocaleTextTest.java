package com.fr.locale;

import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.module.extension.Prepare;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Translated texts: a module contributes its properties files under InterMutableKey.Path, the i18n
 * module registers them, and InterProviderFactory serves the texts.
 */
public class LocaleTextTest {

    private static final String SERVER = "com/fr/locale/cfgtest/server";
    private static final String WEB = "com/fr/locale/cfgtest/web";

    /**
     * contributes the test bundles, as modules do in prepare
     */
    public static class Marker extends Activator implements Prepare {
        @Override
        public void prepare() {
            // The default-scope bundle feeds server texts. The one marked LocaleScope.WEB feeds
            // only the client provider, as the tests below check.
            addMutable(InterMutableKey.Path, LocaleMarker.create(SERVER), LocaleMarker.create(WEB, LocaleScope.WEB));
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    }

    @Before
    public void setUp() {
        Module root = ModuleContext.parseRoot("cfg-locale-startup.xml");
        // Fails in setUp when no root is parsed, instead of in every test.
        assertNotNull(root);
        root.start();
    }

    @After
    public void tearDown() {
        // Shut down after each test, so each one starts with freshly registered texts.
        ModuleContext.shutdown();
    }

    @Test
    public void serverTextsInEachLocale() {
        InterProvider provider = InterProviderFactory.getProvider();
        assertEquals("\u4f60\u597d", provider.getLocText("Cfg-Test_Hello", Locale.CHINA));
        assertEquals("Hello", provider.getLocText("Cfg-Test_Hello", Locale.US));
        // a locale with no file of its own falls back to en_US; the base file underlies every locale
        assertEquals("Hello", provider.getLocText("Cfg-Test_Hello", Locale.JAPAN));
        assertEquals("base", provider.getLocText("Cfg-Test_Only_Base", Locale.CHINA));
        // an unknown key reads as itself
        assertEquals("Cfg-Test_Missing", provider.getLocText("Cfg-Test_Missing", Locale.CHINA));
        // Arguments fill the placeholders in order: "2", then "/tmp".
        assertEquals("2 \u4e2a\u6587\u4ef6\u5728 /tmp", provider.getLocText(Locale.CHINA, "Cfg-Test_Count", "2", "/tmp"));
        // web-only resources are not server texts
        assertEquals("Cfg-Test_Web", provider.getLocText("Cfg-Test_Web", Locale.US));
    }

    @Test
    public void webTextsGoToTheClientProvider() {
        Map<String, String> kv = InterProviderFactory.getClientProvider().getEntireKV(Locale.CHINA);
        assertEquals("\u7f51\u9875", kv.get("Cfg-Test_Web"));
        // Server texts never reach the client map.
        assertEquals(null, kv.get("Cfg-Test_Hello"));
    }

    @Test
    public void stoppingTheModuleDropsTheTexts() {
        // tearDown shuts down a second time after this, so shutdown has to tolerate being
        // repeated.
        ModuleContext.shutdown();
        assertEquals("Cfg-Test_Hello", InterProviderFactory.getProvider().getLocText("Cfg-Test_Hello", Locale.CHINA));
    }
}
