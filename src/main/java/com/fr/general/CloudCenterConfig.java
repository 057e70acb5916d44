/*
 * Persistent configuration holding one online flag, default true, that CloudCenter reads to decide
 * whether to contact the remote config service. setOnline stores the value in the config holder
 * and also mirrors it into a temp-directory properties file, which CloudCenter reads when the
 * config module is not running. Listener turns change events for this class into a changeOnline
 * callback.
 */
package com.fr.general;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.config.holder.factory.Holders;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;
import com.fr.stable.StableUtils;
import com.fr.transaction.ValidateProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.util.Properties;

import sun.security.action.GetPropertyAction;

public class CloudCenterConfig extends DefaultConfiguration {

    /**
     * These two names form the temp file path shared with CloudCenter.readOnline; changing one
     * side alone breaks the designer fallback.
     */
    public static final String CLOUD_CENTER_TMP_DIR = "cloudcenter";
    public static final String CLOUD_CENTER_TMP_FILE = "cloudcenter.properties";

    @Identifier("online")
    private final Conf<Boolean> online = Holders.simple(true);

    private static volatile CloudCenterConfig config = null;

    public static CloudCenterConfig getInstance() {
        // Lazy lookup through ConfigContext; the instance is cached after the first call.
        if (config == null) {
            config = ConfigContext.getConfigInstance(CloudCenterConfig.class);
        }
        return config;
    }

    public static void register(Listener listener) {
        ValidateProxy.getInstance().getValidateManager().registerListener(listener);
    }

    public boolean isOnline() {
        return online.get();
    }

    public void setOnline(boolean enable) {
        online.set(enable);
        // Writing the file after the holder keeps the designer fallback in step with the stored
        // value.
        storeConfig(enable);
    }

    private File findTempFile() {
        File tmpDir = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));
        return new File(StableUtils.pathJoin(tmpDir.getAbsolutePath(), CLOUD_CENTER_TMP_DIR, CLOUD_CENTER_TMP_FILE));
    }

    private void storeConfig(boolean enable) {
        FineLoggerFactory.getLogger().debug(enable ? "Vendor service is online now" : "Vendor service is offline now");
        File propertyFile = findTempFile();
        try {
            // If the file cannot be created the mirror is skipped silently; the holder value stays
            // set.
            CommonUtils.makeSureFileExist(propertyFile);
        } catch (IOException ignore) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(propertyFile)) {
            Properties properties = new Properties();
            // Overwrites the whole file with the single online key that readOnline looks for.
            properties.setProperty("online", String.valueOf(enable));
            properties.store(fos, null);
        } catch (IOException ignore) {
            FineLoggerFactory.getLogger().debug("Error to create " + CLOUD_CENTER_TMP_FILE + " file.");
        }
    }

    abstract static class Listener implements ConfigChangeListener {
        @Override
        public boolean accept(Class<? extends Configuration> clz) {
            // Filters out change events for other configuration classes.
            return CloudCenterConfig.class.equals(clz);
        }

        @Override
        public void change() {
            changeOnline();
        }

        public abstract void changeOnline();
    }
}
