package com.fr.general.log;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * log4j settings kept in the configuration: the level of the "standard" logger and optional extra
 * log4j properties written by the user, which override the defaults.
 */
public class Log4jConfig extends DefaultConfiguration {

    private static final String STANDARD_LOGGER = "log4j.logger.standard";
    private static final String CONSOLE_APPENDER = "log4j.appender.console";

    private static volatile Log4jConfig instance = null;

    private Conf<String> rootLevel = Holders.simple("INFO");

    /**
     * Extra log4j properties, in the text form of a .properties file.
     */
    private Conf<String> customConfig = Holders.simple(StringUtils.EMPTY);

    /**
     * Returns whatever the configuration context supplies for this class. The field only saves
     * repeated lookups.
     */
    public static Log4jConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(Log4jConfig.class);
        }
        return instance;
    }

    public String getRootLevel() {
        return rootLevel.get();
    }

    public String getCustomConfig() {
        return customConfig.get();
    }

    /**
     * The log4j properties to configure with: a console appender on the "standard" logger at the
     * configured level, overridden by the user's properties.
     */
    public static Properties getUserConfig() {
        Log4jConfig config = getInstance();
        // An empty stored level falls back to INFO.
        String level = StringUtils.isEmpty(config.getRootLevel()) ? "INFO" : config.getRootLevel();
        Properties properties = new Properties();
        // The "console" after the level attaches the appender defined on the lines below, e.g.
        // "WARN, console".
        properties.setProperty(STANDARD_LOGGER, level + ", console");
        properties.setProperty(CONSOLE_APPENDER, "com.fr.third.apache.log4j.ConsoleAppender");
        properties.setProperty(CONSOLE_APPENDER + ".layout", "com.fr.third.apache.log4j.PatternLayout");
        // Lines look like "2024-01-31 08:00:00 INFO  [main] text". The layout is date, padded
        // level, thread, message.
        properties.setProperty(CONSOLE_APPENDER + ".layout.ConversionPattern", "%d{yyyy-MM-dd HH:mm:ss} %-5p [%t] %m%n");
        String custom = config.getCustomConfig();
        if (StringUtils.isNotBlank(custom)) {
            try {
                // Loaded after the defaults, so any key the user repeats replaces the built-in
                // value. A read error is logged and the defaults are returned.
                properties.load(new StringReader(custom));
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return properties;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The holders are cloned too, so changing the copy does not change this configuration.
        Log4jConfig cloned = (Log4jConfig) super.clone();
        cloned.rootLevel = (Conf<String>) rootLevel.clone();
        cloned.customConfig = (Conf<String>) customConfig.clone();
        return cloned;
    }
}
