/*
 * Singleton lifecycle that brings up the web application in two phases. Its start creates an
 * annotation Spring context, publishes it and the stored servlet context as server-module
 * singletons, starts that module, adds the scan paths it provides and builds a SpringStarter. That
 * nested lifecycle, started separately, loads Spring through a ContextLoader, publishes it in
 * SpringContext and fires AFTER_RUN. init must come before start, and stop tears down both phases.
 */
package com.fr.startup;

import com.fr.event.EventDispatcher;
import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.module.ModuleRole;
import com.fr.runtime.FineRuntime;
import com.fr.stable.lifecycle.AbstractLifecycle;
import com.fr.stable.lifecycle.Lifecycle;
import com.fr.third.springframework.context.ConfigurableApplicationContext;
import com.fr.third.springframework.web.context.ContextLoader;
import com.fr.third.springframework.web.context.WebApplicationContext;
import com.fr.third.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import java.util.List;

import javax.servlet.ServletContext;

/**
 * spring启动初始化逻辑的整理实现
 */
class FineWebApplicationStartup extends AbstractLifecycle {
    private static final FineWebApplicationStartup INSTANCE = new FineWebApplicationStartup();

    /**
     * 启动fine
     */
    static {
        // Runs once when the class is first loaded, after INSTANCE has been built, since static
        // initializers run in textual order.
        FineRuntime.start();
    }

    /**
     * 启动器类, 保证单例
     */
    static FineWebApplicationStartup getInstance() {
        return INSTANCE;
    }

    private volatile SpringStarter springStarter = null;
    private volatile ServletContext context;
    private volatile Module serverRoot;

    synchronized void init(ServletContext context) {
        // Only the first servlet context is kept; later calls are ignored until stop clears it.
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * 为监听器提供方法
     *
     * @return 一个生命周期启动器
     */
    synchronized Lifecycle getSpringStarter() {
        // Null before start and after stop.
        return springStarter;
    }

    @Override
    protected void executeStart() {
        // 设置是否使用ipv4网络 默认false
        System.getProperties().setProperty("java.net.preferIPv4Stack", "true");
        // Registered but not refreshed here; the ContextLoader in SpringStarter refreshes it
        // later.
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(FineWebApplicationConfiguration.class);
        serverRoot = getServerModule();
        assert serverRoot != null;
        serverRoot.setSingleton(ServletContext.class, this.context);
        serverRoot.setSingleton(WebApplicationContext.class, context);
        serverRoot.setSingleton(AnnotationConfigWebApplicationContext.class, context);
        serverRoot.start();
        // Scan paths come from the module's SPRING_SCAN_PATH mutables and are read only after the
        // module has started.
        springScan(serverRoot.findMutable(ServerStartupKey.SPRING_SCAN_PATH), context);
        springStarter = new SpringStarter(new ContextLoader(context), this.context);
    }

    @Override
    protected void executeStop() {
        // Spring is closed before the module it was built on; clearing context lets a later init
        // accept a new servlet context.
        springStarter.stop();
        serverRoot.stop();
        springStarter = null;
        serverRoot = null;
        context = null;
    }

    /**
     * @return server的module, 用以存储mutable
     */
    private Module getServerModule() {
        // Without an existing root module, one is parsed from server-startup.xml; otherwise the
        // registered server root is reused.
        if (ModuleRole.Root.isAbsent()) {
            return ModuleContext.parseRoot("server-startup.xml");
        } else {
            return ModuleRole.ServerRoot.get();
        }
    }

    /**
     * 执行 spring的 scan
     *
     * @param paths   扫描的路径
     * @param context 上下文环境
     */
    private void springScan(List<String> paths, AnnotationConfigWebApplicationContext context) {
        for (String path : paths) {
            context.scan(path);
        }
    }

    private static class SpringStarter extends AbstractLifecycle {

        private final ContextLoader springLoader;
        private final ServletContext context;

        private SpringStarter(ContextLoader springLoader, ServletContext context) {
            assert springLoader != null;
            assert context != null;
            this.springLoader = springLoader;
            this.context = context;
        }

        @Override
        protected void executeStart() {
            // Configures and refreshes the context built in executeStart and binds it to the
            // servlet context.
            WebApplicationContext context = springLoader.initWebApplicationContext(this.context);
            SpringContext.setSpringLoader(springLoader);
            SpringContext.setWebApplicationContext((ConfigurableApplicationContext) context);
            // Fired only after SpringContext holds both the loader and the context.
            EventDispatcher.fire(FineWebApplicationEvent.AFTER_RUN);
        }

        @Override
        protected void executeStop() {
            // The static holders are cleared before the context is closed.
            SpringContext.setSpringLoader(null);
            SpringContext.setWebApplicationContext(null);
            springLoader.closeWebApplicationContext(context);
        }
    }
}
