package com.fr.base;

/**
 * Base64 (RFC 2045 alphabet, padded, no line breaks) on byte arrays. Decoding accepts and skips
 * line breaks and other characters outside the alphabet, as MIME text may contain them.
 */
public class Base64EncoderDecoder {

    private Base64EncoderDecoder() {
    }

    public static byte[] encodeBase64(byte[] data) {
        // A null array gives an empty array rather than an exception, for both encoding and
        // decoding.
        if (data == null) {
            return new byte[0];
        }
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decodeBase64(byte[] base64) {
        if (base64 == null) {
            return new byte[0];
        }
        return java.util.Base64.getMimeDecoder().decode(base64);
    }
}
