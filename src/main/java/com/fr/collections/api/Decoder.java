/*
 * Turns bytes back into an R value and may throw on failure.
 */
package com.fr.collections.api;

public interface Decoder<R> {

    R decode(byte[] bytes) throws Exception;
}
