/*
 * Spring MVC setup registered by the startup class: unmapped requests fall through to the
 * container's default servlet, responses are written as UTF-8 strings or JSON, and a JSONP return
 * value handler is added.
 */
package com.fr.startup;

import com.fr.startup.web.JSONPMethodProcessor;
import com.fr.startup.web.annotation.MappingJackson2HttpMessageConverter;
import com.fr.third.springframework.context.annotation.Configuration;
import com.fr.third.springframework.http.converter.HttpMessageConverter;
import com.fr.third.springframework.http.converter.StringHttpMessageConverter;
import com.fr.third.springframework.web.method.support.HandlerMethodArgumentResolver;
import com.fr.third.springframework.web.method.support.HandlerMethodReturnValueHandler;
import com.fr.third.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import com.fr.third.springframework.web.servlet.config.annotation.EnableWebMvc;
import com.fr.third.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import java.nio.charset.Charset;
import java.util.List;

/**
 * spring mvc 配置.
 *
 * 添加 json
 */
@Configuration
@EnableWebMvc
public class FineWebApplicationConfiguration extends WebMvcConfigurerAdapter {
    @Override
    public void configureDefaultServletHandling(DefaultServletHandlerConfigurer configurer) {
        // Requests that match no controller are forwarded to the servlet container's default
        // servlet, so static files are still served.
        configurer.enable();
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
    }

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Adding converters here replaces Spring's default list, so only these two are used; the
        // string converter comes first, so String results are written as UTF-8 text.
        converters.add(new StringHttpMessageConverter(Charset.forName("utf-8")));
        ((List) converters).add(new MappingJackson2HttpMessageConverter());
    }

    @Override
    public void addReturnValueHandlers(List<HandlerMethodReturnValueHandler> handlers) {
        handlers.add(new JSONPMethodProcessor());
    }
}
