/*
 * A Spring JSON message converter whose Jackson mapper ignores JSON properties that have no
 * matching field when a request body is read, instead of failing.
 */
package com.fr.startup.web.annotation;

import com.fr.third.fasterxml.jackson.databind.DeserializationFeature;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;
import com.fr.third.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * spring mvc 的 json 消息转换器.
 *
 * 与spring自带的转换器相同, 只是读取请求体时忽略对象中没有的属性
 */
public class MappingJackson2HttpMessageConverter
        extends com.fr.third.springframework.http.converter.json.MappingJackson2HttpMessageConverter {

    public MappingJackson2HttpMessageConverter() {
        // With no argument, a default mapper is built by Spring's Jackson builder.
        this(Jackson2ObjectMapperBuilder.json().build());
    }

    public MappingJackson2HttpMessageConverter(ObjectMapper objectMapper) {
        // configure changes the given mapper itself and returns it, so a mapper passed in also
        // ignores unknown properties wherever else it is used.
        super(objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false));
    }
}
