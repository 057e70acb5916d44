/*
 * Holds what the handler needs for one resolved inner method: the Method, whether it is static,
 * and an optional converter built once from the proxy method's ReturnType annotation.
 */
package com.fr.compatible.impl.invocation;

import com.fr.compatible.AutoJDKMatchedUnit;
import com.fr.compatible.invocation.CompoundType;
import com.fr.compatible.invocation.ReturnType;
import com.fr.compatible.invocation.ReturnTypeConverter;
import com.fr.compatible.utils.MatchedUnitFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.jetbrains.annotations.Nullable;

public class MethodMetaData {
    private Method method;
    private boolean staticMethod;
    private ReturnType returnType;
    private ReturnTypeConverter converter;

    private static MatchedUnitFactory factory = MatchedUnitFactory.getInstance();

    public MethodMetaData(Method needMethod, ReturnType returnType) {
        this.method = needMethod;
        this.returnType = returnType;
        this.init();
    }


    private void init() {
        staticMethod = Modifier.isStatic(method.getModifiers());
        // A converter exists only when the annotation is present and needConverted is true;
        // otherwise getConverter gives null and results pass through unchanged.
        if (returnType != null && returnType.needConverted()) {
            Class<?> clazz = returnType.returnClass();
            CompoundType type = returnType.type();
            AutoJDKMatchedUnit<?> unit;
            // The default Object.class means no class was given, so the unit is looked up by the
            // resolved inner method's declared return type instead.
            if (clazz == Object.class) {
                Class<?> returnType = method.getReturnType();
                unit = factory.getUnit(returnType);
            } else {
                unit = factory.getUnit(clazz);
            }
            converter = new ReturnTypeConverterImpl(unit, type);
        }
    }

    public Method getMethod() {
        return method;
    }

    public boolean isStaticMethod() {
        return staticMethod;
    }

    @Nullable
    public ReturnTypeConverter getConverter() {
        return converter;
    }
}
