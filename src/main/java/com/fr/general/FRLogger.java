/*
 * Routes the program's logging calls to the log4j logger named "standard", held by a single
 * eagerly created instance. Construction first registers a listener that reapplies the user's
 * log4j configuration whenever Log4jConfig changes, then fetches the logger through refresh. The
 * format-style methods expand the format and parameters through MessageFormatter only after
 * checking that the level is enabled. close drops the logger reference, after which both enabled
 * checks report false.
 */
package com.fr.general;

import com.fr.config.Configuration;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.config.holder.ValidateConfigManger;
import com.fr.general.log.Log4jConfig;
import com.fr.general.log.MessageFormatter;
import com.fr.log.AbstractFineLoggerProvider;
import com.fr.log.LogHandler;
import com.fr.third.apache.log4j.Appender;
import com.fr.third.apache.log4j.Level;
import com.fr.third.apache.log4j.Logger;
import com.fr.third.apache.log4j.PropertyConfigurator;
import com.fr.web.session.SessionLocalManager;

import java.util.logging.Handler;

/**
 * 通用日志输出类
 */

@Deprecated
public class FRLogger extends AbstractFineLoggerProvider {

    /**
     * Built during class initialization, so the config listener is registered as soon as the class
     * is first used.
     */
    private static final FRLogger FINE_LOGGER = new FRLogger();

    public static FRLogger getLogger() {
        return FINE_LOGGER;
    }

    private Logger logger;

    private FRLogger() {
        listenConfig();
        refresh();
    }

    private void listenConfig(){
        ValidateConfigManger.getInstance().registerListener(new ConfigChangeListener(){

            @Override
            public boolean accept(Class<? extends Configuration> configClazz) {
                // Only changes to Log4jConfig trigger reconfiguration; other configuration classes
                // are ignored.
                return configClazz.equals(Log4jConfig.class);
            }

            @Override
            public void change() {
                // Reapplies the log4j setup from the properties returned by
                // Log4jConfig.getUserConfig(); the logger field itself is left as it is.
                PropertyConfigurator.configure(Log4jConfig.getUserConfig());
            }
        });
    }

    public void refresh(){
        // Every logging method below goes through this field, so it must be set before any of them
        // runs.
        logger = Logger.getLogger("standard");
    }

    @Override
    public void declareSQLEnd(String duration) {

    }

    @Override
    public void addLogHandler(Handler handler) {
    }

    @Override
    public void addLogAppender(LogHandler handler) {
        // The handler's wrapped object must be a log4j Appender; any other type fails here with
        // ClassCastException.
        logger.addAppender((Appender) handler.getHandler());
    }

    @Override
    public void removeLogAppender(LogHandler handler) {
        logger.removeAppender((Appender) handler.getHandler());
    }

    @Override
    public void close() {
        logger = null;
    }

    @Override
    public void sql(String sql) {
        // The statement is first recorded against the current session and then logged at INFO with
        // a prefix, so "select 1" is written as "[SQL]select 1", and only when INFO is enabled.
        SessionLocalManager.logSql(sql);
        info("[SQL]" + sql);
    }

    @Override
    public boolean isDebugEnabled() {
        // The null check comes first because close sets the logger to null.
        return logger != null && logger.isDebugEnabled();
    }

    @Override
    public void debug(String msg) {
        if (logger.isDebugEnabled()) {
            logger.log(Level.DEBUG, msg);
        }
    }

    @Override
    public void debug(String format, Object... params) {
        // Checking the level before arrayFormat avoids building a message that would be thrown
        // away.
        if (logger.isDebugEnabled()) {
            MessageFormatter.FormattingTuple ft = MessageFormatter.arrayFormat(format, params);
            logger.log(Level.DEBUG, ft.getMessage());
        }
    }

    @Override
    public void debug(String msg, Throwable throwable) {
        if (logger.isDebugEnabled()) {
            logger.log(Level.DEBUG, msg, throwable);
        }
    }

    @Override
    public boolean isInfoEnabled() {
        return logger != null && logger.isInfoEnabled();
    }

    @Override
    public void info(String msg) {
        if (logger.isInfoEnabled()) {
            logger.log(Level.INFO, msg);
        }
    }

    @Override
    public void info(String format, Object... params) {
        if (logger.isInfoEnabled()) {
            MessageFormatter.FormattingTuple ft = MessageFormatter.arrayFormat(format, params);
            logger.log(Level.INFO, ft.getMessage());
        }
    }

    @Override
    public void warn(String msg) {
        // The plain warn and error calls pass straight to log4j, which applies its own level
        // check.
        logger.warn(msg);
    }

    @Override
    public void warn(String format, Object... params) {
        // Same pre-check as the debug variant, here done through isEnabledFor with the WARN level.
        if (logger.isEnabledFor(Level.WARN)) {
            MessageFormatter.FormattingTuple ft = MessageFormatter.arrayFormat(format, params);
            logger.warn(ft.getMessage());
        }
    }

    @Override
    public void warn(String msg, Throwable throwable) {
        logger.warn(msg, throwable);
    }

    @Override
    public void warn(Throwable throwable, String format, Object... params) {
        if (logger.isEnabledFor(Level.WARN)) {
            MessageFormatter.FormattingTuple ft = MessageFormatter.arrayFormat(format, params);
            logger.warn(ft.getMessage(), throwable);
        }
    }

    @Override
    public void error(String msg) {
        logger.error(msg);
    }

    @Override
    public void error(String format, Object... params) {
        if (logger.isEnabledFor(Level.ERROR)) {
            MessageFormatter.FormattingTuple ft = MessageFormatter.arrayFormat(format, params);
            logger.error(ft.getMessage());
        }
    }

    @Override
    public void error(String msg, Throwable throwable) {
        logger.error(msg, throwable);
    }

    @Override
    public void error(Throwable throwable, String format, Object... params) {
        if (logger.isEnabledFor(Level.ERROR)) {
            MessageFormatter.FormattingTuple ft = MessageFormatter.arrayFormat(format, params);
            logger.error(ft.getMessage(), throwable);
        }
    }

    @Override
    public void releaseSession() {
        // Releases the per-session state kept by SessionLocalManager, the same manager that sql
        // records statements with.
        SessionLocalManager.releaseSession();
    }

}
