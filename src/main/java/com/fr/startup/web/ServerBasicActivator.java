/*
 * Prepares basic web serving. prepare registers *.jar as a URL pattern under
 * ResourceFilterKey.UrlMapping. start clears internal temp files, initialises the J2EE container
 * with the ServletContext singleton and installs a filter that answers 404 for every pattern
 * registered under that key.
 */
package com.fr.startup.web;

import com.fr.file.TmpFileUtils;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.web.J2EEContainer;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器启动的基础模块
 */
public class ServerBasicActivator extends Activator implements Prepare {

    @Override
    public void start() {
        // Temp files are cleaned even when no ServletContext is present and the rest of start is
        // skipped.
        TmpFileUtils.cleanUpInnerTmpFiles();
        ServletContext servletContext = findSingleton(ServletContext.class);
        if (servletContext == null) {
            return;
        }

        // 初始一下J2EE容器
        J2EEContainer.init(servletContext);

        // Every pattern collected here, for example *.jar from prepare, is mapped to the filter
        // for direct requests only, after patterns declared in the deployment descriptor.
        // Forwarded or included requests pass through.
        List<String> mapping = findMutable(ResourceFilterKey.UrlMapping);


        // 添加一个过滤器，对注册的资源路径（默认是jar包）返回404
        servletContext.addFilter("resource-filter", new Filter() {
            @Override
            public void init(FilterConfig filterConfig) throws ServletException {

            }

            @Override
            public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
                ((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_NOT_FOUND);
            }

            @Override
            public void destroy() {

            }
        }).addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true, mapping.toArray(new String[mapping.size()]));


    }

    @Override
    public void stop() {

    }

    @Override
    public void prepare() {
        addMutable(ResourceFilterKey.UrlMapping, "*.jar");
    }
}
