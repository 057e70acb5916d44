/*
 * Serializes objects to JSON and reads JSON back into a bean or a typed list, using one Jackson
 * ObjectMapper per instance. Failures do not propagate: they are logged and become an empty
 * string, null or an empty list.
 */
package com.fr.intelli.record.substitute.components.impl;

import com.fr.intelli.record.substitute.components.BeanCoverter;
import com.fr.intelli.record.substitute.util.JavaTypeBuilder;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.fasterxml.jackson.core.JsonProcessingException;
import com.fr.third.fasterxml.jackson.databind.JavaType;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class JsonConverterImpl implements BeanCoverter {

    private ObjectMapper mapper;

    public JsonConverterImpl() {
        this.mapper = new ObjectMapper();
    }

    public String convertBean(Object data) {
        try {
            return mapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * This is not part of BeanCoverter. It catches any exception, not only I/O ones, and returns
     * null for empty or unparsable input.
     */
    public Object recoverBean(String json, Class type) {
        if (StringUtils.isNotEmpty(json)) {
            try {
                return mapper.readValue(json, type);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    public List<Object> recoverBeanList(String json, Class clazz) {
        if (StringUtils.isNotEmpty(json)) {
            try {
                // Building a List type of clazz makes Jackson produce elements of that class
                // instead of generic maps.
                JavaType type = JavaTypeBuilder.create().constructListType(clazz).build();
                return mapper.readValue(json, type);
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // Reached on empty input or a read failure; the list returned here is immutable.
        return Collections.emptyList();
    }
}
