/*
 * Converts a formula result of type T into a value; DEFAULT hands the result back unchanged from
 * both overloads, whatever the isVariant2Java flag.
 */
package com.fr.stable.script;

public interface ValueConverter<T> {
    ValueConverter DEFAULT = new ValueConverter() {
        @Override
        public Object result2Value(Object result) {
            return result;
        }

        @Override
        public Object result2Value(Object result, boolean isVariant2Java) {
            return result;
        }
    };

    Object result2Value(T result);

    Object result2Value(T result, boolean isVariant2Java);
}
