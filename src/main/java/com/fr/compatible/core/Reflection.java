/*
 * Proxyable contract for registering, per containing class, field and method names to filter.
 */
package com.fr.compatible.core;

import com.fr.compatible.FineObject;

public interface Reflection extends FineObject {
    void registerFieldsToFilter(Class<?> containingClass, String... fieldNames);

    void registerMethodsToFilter(Class<?> containingClass, String... methodNames);
}
