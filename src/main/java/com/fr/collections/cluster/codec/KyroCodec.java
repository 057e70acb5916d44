/*
 * Reuses the JDK-serialization encoding and decoding inherited from DefaultCodec unchanged.
 */
package com.fr.collections.cluster.codec;

public class KyroCodec extends DefaultCodec {

}
