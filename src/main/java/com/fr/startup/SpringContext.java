/*
 * Static, volatile holders for the Spring ContextLoader and web context, set by the startup
 * lifecycle when Spring starts and reset to null when it stops; the getters return null outside
 * that window.
 */
package com.fr.startup;

import com.fr.third.springframework.context.ConfigurableApplicationContext;
import com.fr.third.springframework.web.context.ContextLoader;

/**
 * 保存 spring 的 ContextLoader 与 web 上下文
 */
public class SpringContext {
    private static volatile ContextLoader springLoader;
    private static volatile ConfigurableApplicationContext webApplicationContext;

    /**
     * Package-private, unlike the public context setter.
     */
    static void setSpringLoader(ContextLoader springLoader) {
        SpringContext.springLoader = springLoader;
    }

    public static ContextLoader getSpringLoader() {
        return springLoader;
    }

    public static ConfigurableApplicationContext getWebApplicationContext() {
        return webApplicationContext;
    }

    public static void setWebApplicationContext(ConfigurableApplicationContext webApplicationContext) {
        SpringContext.webApplicationContext = webApplicationContext;
    }
}
