/*
 * Returns a random UUID from the platform's UUID class as its toString text, with all hyphens
 * removed when the first argument is the Integer 32 or the String "32".
 */
package com.fr.function;

import com.fr.script.AbstractFunction;

/**
 * Returns a uuid
 */
public class UUID extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        if (args.length == 0) {
            return com.fr.stable.core.UUID.randomUUID().toString();
        }
        if (args.length > 0) {
            Object arg1 = args[0];
            if (arg1 instanceof Integer) {
                // Only an Integer equal to 32 or the exact text "32" strips hyphens; 32 as a Long
                // or Double, or any other value, gives the text with hyphens.
                if (arg1.equals(new Integer(32))) {
                    return com.fr.stable.core.UUID.randomUUID().toString().replaceAll("-", "");
                }
            } else {
                if (arg1 instanceof String) {
                    if (arg1.toString().equals("32")) {
                        return com.fr.stable.core.UUID.randomUUID().toString().replaceAll("-", "");
                    }
                } else {
                    return com.fr.stable.core.UUID.randomUUID().toString();
                }
            }

        }
        return com.fr.stable.core.UUID.randomUUID().toString();
    }

    @Override
    public Type getType() {
        return OTHER;
    }
}
