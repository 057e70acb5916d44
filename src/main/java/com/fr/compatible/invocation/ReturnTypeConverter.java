/*
 * Turns a raw result of an inner method into its wrapped form.
 */
package com.fr.compatible.invocation;

public interface ReturnTypeConverter {

    public <T> T convert(Object boolObject);
}
