package com.fr.collections.api;

/**
 * 集合的编解码
 * Turns the keys and values of the cluster collections into bytes and back.
 */
public interface Codec {

    /**
     * Map keys, map values and plain collection values each have their own codec.
     */
    Decoder<Object> getMapValueDecoder();

    Encoder getMapValueEncoder();

    Decoder<Object> getMapKeyDecoder();

    Encoder getMapKeyEncoder();

    Decoder<Object> getValueDecoder();

    Encoder getValueEncoder();
}
