/*
 * Serializes any object to bytes and may throw on failure.
 */
package com.fr.collections.api;

public interface Encoder {

    byte[] encode(Object object) throws Exception;
}
