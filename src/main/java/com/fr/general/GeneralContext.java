/*
 * Holds process-wide settings as static state: the current locale, a lazily built DefaultValues
 * and two lists of environment-change listeners. A static block ties this state to events, firing
 * the listeners after each workspace switch and copying the locale from LanguageConfig whenever
 * that configuration changes. It also reads resource files from the current workspace and forwards
 * plugin-listener registration to PluginListenerRegistration.
 */
package com.fr.general;

import com.fr.base.operator.common.CommonOperator;
import com.fr.config.Configuration;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.i18n.LanguageConfig;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.plugin.observer.PluginListenerRegistration;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.transaction.ValidateProxy;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.WorkspaceEvent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Program Class: 主环境，相关信息取值用这里的方法，没有的自建方法
 *
 */
public class GeneralContext {

    /**
     * Listeners in this list run before those in envChangedListenersLast on every fire.
     */
    private static List<EnvChangedListener> envChangeListenerList = PluginSandboxCollections.newSandboxList();
    private static List<EnvChangedListener> envChangedListenersLast = PluginSandboxCollections.newSandboxList();

    /**
     * Starts as Locale.CHINA until it is set directly or by a LanguageConfig change.
     */
    private static Locale locale = Locale.CHINA;

    /**
     * 容器配置.
     */
    private static DefaultValues defaultValues = null;

    private GeneralContext() {
    }

    /**
     * Add env changed listener.
     *
     * @param l Listener.
     */
    public static void addEnvChangedListener(EnvChangedListener l) {
        synchronized (envChangeListenerList) {
            envChangeListenerList.add(l);
        }
    }

    /**
     * Add env changed listener at the last.
     *
     * @param l Listener.
     */
    public static void addEnvChangedListenerToLast(EnvChangedListener l) {
        envChangedListenersLast.add(l);
    }

    /**
     * I4N中文环境.
     *
     * @return 是否中文.
     */
    public static boolean isChineseEnv() {
        // Both zh_CN and zh_TW count as Chinese here; other Chinese locales such as zh_HK do not.
        return Locale.CHINA.equals(locale) || Locale.TAIWAN.equals(locale);
    }

    static {
        // Every workspace switch notifies all registered listeners again through
        // fireEnvChangeListener.
        EventDispatcher.listen(WorkspaceEvent.AfterSwitch, new Listener<Workspace>() {
            @Override
            public void on(Event event, Workspace param) {
                GeneralContext.fireEnvChangeListener();
            }
        });
        ValidateProxy.getInstance().getValidateManager().registerListener(new ConfigChangeListener(){
            @Override
            public void change() {
                // The locale is replaced with the value from LanguageConfig, overriding any
                // earlier setLocale call.
                setLocale(LanguageConfig.getInstance().getLocale());
            }

            @Override
            public boolean accept(Class<? extends Configuration> clazz) {
                return LanguageConfig.class.equals(clazz);
            }
        });
    }

    /**
     * fire env changed.
     */
    public static void fireEnvChangeListener() {
        // The size is read again on each pass, so a listener added during firing is also called in
        // this round.
        for (int i = 0; i < GeneralContext.envChangeListenerList.size(); i++) {
            EnvChangedListener l = GeneralContext.envChangeListenerList.get(i);
            l.envChanged();
        }

        // The "last" listeners run only after every regular listener has returned.
        for (EnvChangedListener l : envChangedListenersLast) {
            l.envChanged();
        }
    }


    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale(Locale locale){
        GeneralContext.locale = locale;
    }

    /**
     * Get default values.
     *
     * @return DefaultValues.
     */
    public static DefaultValues getDefaultValues() {
        // Created on the first request; after resetDefaultValues, the next call builds a fresh
        // instance.
        if (defaultValues == null) {
            defaultValues = new DefaultValues();
        }
        return defaultValues;
    }

    /**
     * Reset the default values.
     */
    public static void resetDefaultValues() {
        defaultValues = null;
    }

    /**
     * 返回工作集resources中path的资源文件流
     *
     * @param path 文件路径
     * @return 资源流，读取失败时为null
     */
    public static InputStream getResourceStream(String path) {
        return getResourceStream(path, true);
    }

    public static InputStream getResourceStream(String path, boolean isLoad) {
        if (WorkContext.getCurrent() == null) {
            return null;
        }
        try {
            // The whole file under the workspace's resources directory is read into memory; for
            // example, path "x.properties" is read from "resources" joined with "x.properties".
            // Any exception leads to a null return.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(WorkContext.getWorkResource().readFully(StableUtils.pathJoin("resources", path)));
            // isLoad only controls the localized info line that names the loaded path.
            if (isLoad) {
                FineLoggerFactory.getLogger().info(InterProviderFactory.getProvider().getLocText("Fine-Core_Base_Load_Resource_File") + ":\"" + path + "\".");
            }
            return inputStream;
        } catch (Exception e) {
            // 读取失败时返回null
        }
        return null;
    }
    
    public static String getCurrentAppNameOfEnv(){
        // Returns "" when the current workspace has no CommonOperator; otherwise the operator is
        // looked up a second time to get its app name.
        if (WorkContext.getCurrent().get(CommonOperator.class) == null) {
            return "";
        }
        return WorkContext.getCurrent().get(CommonOperator.class).getAppName();
    }

    /**
     * 监听插件事件（启动、停止等）
     * @param type 监听的类型
     * @param eventListener 监听器
     */
    public static void listenPlugin(PluginEventType type, PluginEventListener eventListener) {
        // Registration goes to the instance returned by PluginListenerRegistration.getInstance();
        // the overloads below differ only in the event type and an optional filter.
        PluginListenerRegistration.getInstance().listen(type, eventListener);
    }

    /**
     * 监听插件继续,停止事件
     * @param eventListener 监听器
     */
    public static void listenPluginRunningChanged(PluginEventListener eventListener) {
        PluginListenerRegistration.getInstance().listenRunningChanged(eventListener);
    }

    /**
     * filter 监听插件继续,停止事件
     * @param eventListener 监听器
     * @param filter 过滤器
     */
    public static void listenPluginRunningChanged(PluginEventListener eventListener, PluginFilter filter) {
        PluginListenerRegistration.getInstance().listenRunningChanged(eventListener, filter);
    }

    /**
     * filter 监听插件事件（启动、停止等）
     * @param type 监听类型
     * @param eventListener 监听器
     * @param filter 过滤器
     */
    public static void listenPlugin(PluginEventType type, PluginEventListener eventListener, PluginFilter filter) {
        PluginListenerRegistration.getInstance().listen(type, eventListener, filter);
    }

    /**
     * 停止该监听器监听的事件
     * @param eventListener 监听器
     */
    public static void stopListenPlugin(PluginEventListener eventListener) {
        // Removes the listener through the same registration instance that the listen methods use.
        PluginListenerRegistration.getInstance().stopListen(eventListener);
    }
}
