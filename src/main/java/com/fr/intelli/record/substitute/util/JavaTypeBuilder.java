/*
 * Builds Jackson JavaType values step by step, which helps with nested generic types. create()
 * returns a fresh builder that holds its own ObjectMapper. Each construct method replaces the held
 * type, wrapType parameterizes a given class by the type held so far, and build() returns the
 * current type. Because wrapType reads the held type, a construct call should come before it.
 */
package com.fr.intelli.record.substitute.util;

import com.fr.third.fasterxml.jackson.databind.JavaType;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * Description: for nested generic collection, JavaType is not convenient to construct. We can use the JavaTypeBuilder instead.
 */
public class JavaTypeBuilder {

    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Current result; each construct call overwrites it rather than nesting into it.
     */
    private JavaType type;

    private JavaTypeBuilder() {
    }

    public static JavaTypeBuilder create() {
        return new JavaTypeBuilder();
    }

    public JavaTypeBuilder constructListType(Class clazz) {
        type = mapper.getTypeFactory().constructCollectionType(List.class, clazz);
        return this;
    }

    public JavaTypeBuilder constructListType(JavaType t) {
        type = mapper.getTypeFactory().constructCollectionType(List.class, t);
        return this;
    }

    public JavaTypeBuilder constructParametrizedType(Class parent, Class parameterClass, Class argumentClass) {
        type = mapper.getTypeFactory().constructParametrizedType(parent, parameterClass, argumentClass);
        return this;
    }

    public JavaTypeBuilder constructMapType(Class keyClass, Class valueClass){
        type = mapper.getTypeFactory().constructMapType(Map.class, keyClass, valueClass);
        return this;
    }

    /**
     * Example: constructListType(Foo.class) then wrapType(Box.class) gives Box<List<Foo>>.
     */
    public JavaTypeBuilder wrapType(Class wrapperClass) {
        type = mapper.getTypeFactory().constructParametrizedType(wrapperClass, wrapperClass, type);
        return this;
    }

    public JavaType build() {
        return type;
    }
}
