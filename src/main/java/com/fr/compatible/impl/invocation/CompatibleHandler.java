/*
 * Forwards each call on a dynamic proxy to a matching method of a wrapped inner object, found by
 * reflection from the method name. Each call gets a MethodProxy, which asks cachedMethod for a
 * MethodMetaData. That metadata is resolved once per name and parameter list and then reused from
 * methodMap. The proxy then calls the inner method on innerObject, or statically, and passes the
 * result through the optional return converter.
 */
package com.fr.compatible.impl.invocation;

import com.fr.compatible.base.NamePair;
import com.fr.compatible.base.NamePairGroup;
import com.fr.compatible.exception.FineReflectExcetion;
import com.fr.compatible.invocation.ReturnType;
import com.fr.compatible.invocation.ReturnTypeConverter;
import com.fr.compatible.invocation.UniqueMethod;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 代理的Handle的代理实现
 * 可继承做自定义的Handle
 */
public class CompatibleHandler implements InvocationHandler {
    private NamePairGroup group;
    private Object innerObject;
    /**
     * Keyed by the method name plus Arrays.toString of the proxy method's parameter types, for
     * example "get[class java.lang.String]", or "get[]" with no parameters, so overloads get
     * separate entries.
     */
    private Map<String, MethodMetaData> methodMap = new HashMap<String, MethodMetaData>();

    public CompatibleHandler(NamePairGroup group, Object innerObject) {
        this.group = group;
        this.innerObject = innerObject;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return new MethodProxy(method, args).invoke();
    }

    private MethodMetaData cachedMethod(Method target, Object... args) {
        Object boolObject = null;
        UniqueMethod annotationByType = target.getAnnotation(UniqueMethod.class);
        String methodName = null;
        // A non-empty UniqueMethod name replaces the Java method name in both the cache key and
        // the name-pair lookup.
        if (annotationByType != null && !StringUtils.isEmpty(annotationByType.name())) {
            methodName = annotationByType.name();
        } else {
            methodName = target.getName();
        }
        String cacheKey = methodName + Arrays.toString(target.getParameterTypes());
        MethodMetaData metaData = methodMap.get(cacheKey);
        if (metaData == null) {
            NamePair namePair = group.match(methodName);
            // The inner method is chosen from the argument values of the first call with this key;
            // later calls with the same key reuse it without looking again.
            final Method method = Reflect.accessible(Reflect.on(innerObject).exactMethod(namePair.getMatchedName(), args));
            metaData = new MethodMetaData(method, target.getAnnotation(ReturnType.class));
            methodMap.put(cacheKey, metaData);
        }
        return metaData;
    }

    protected class MethodProxy {
        private Method proxiedMethod;
        private Object[] args;

        MethodProxy(Method proxiedMethod, Object... args) {
            this.proxiedMethod = proxiedMethod;
            this.args = args;
        }

        public <T> T invoke() {
            final MethodMetaData metaData = cachedMethod(proxiedMethod, args);
            boolean staticMethod = metaData.isStaticMethod();
            // Resolution in cachedMethod runs before this try, so its failures reach the caller.
            // Any Exception from the call itself or the converter is logged at debug level, and
            // null is returned.
            try {
                Object o = rawReturnObject(metaData.getMethod(), staticMethod);
                ReturnTypeConverter converter = metaData.getConverter();
                if (converter != null) {
                    o = converter.convert(o);
                }
                return (T) o;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().debug(new FineReflectExcetion(e).getMessage());
            }
            return null;
        }


        private <T> T rawReturnObject(Method method, boolean staticMethod) throws IllegalAccessException, InvocationTargetException {
            if (staticMethod) {
                return (T) method.invoke(null, args);
            }
            return (T) method.invoke(innerObject, args);
        }

    }


}
