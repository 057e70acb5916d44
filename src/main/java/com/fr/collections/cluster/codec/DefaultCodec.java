package com.fr.collections.cluster.codec;

import com.fr.collections.api.Codec;
import com.fr.collections.api.Decoder;
import com.fr.collections.api.Encoder;
import com.fr.serialization.JDKSerializer;
import com.fr.serialization.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * @description: 对象基于jdk序列化
 */
public class DefaultCodec implements Codec {

    /**
     * A single shared serializer backs every encoder and decoder this codec returns.
     */
    private static final Serializer<Serializable> SERIALIZER = JDKSerializer.getInstance();

    /**
     * Map keys, map values and plain values all use one encoding, so bytes from any of these
     * encoders can be read by any of these decoders.
     */
    @Override
    public Decoder<Object> getMapValueDecoder() {
        return getValueDecoder();
    }

    @Override
    public Encoder getMapValueEncoder() {
        return getValueEncoder();
    }

    @Override
    public Decoder<Object> getMapKeyDecoder() {
        return getValueDecoder();
    }

    @Override
    public Encoder getMapKeyEncoder() {
        return getValueEncoder();
    }


    public Object decodeObject(byte[] value) throws IOException {
        return deserialize(value);
    }

    /**
     * Null is not an instance of Serializable, so a null argument also ends in
     * IllegalArgumentException, and that happens before the cast.
     */
    public byte[] encodeObject(Object in) throws Exception {
        checkSerializable(in);
        return serialize((Serializable) in);
    }

    @Override
    public Decoder<Object> getValueDecoder() {
        // Each call builds a new decoder that delegates to this instance, so a subclass overriding
        // decodeObject changes what the decoder does.
        return new Decoder<Object>() {
            @Override
            public Object decode(byte[] buf) throws Exception {
                return DefaultCodec.this.decodeObject(buf);
            }
        };

    }


    @Override
    public Encoder getValueEncoder() {
        // Delegates through this instance for the same reason, so an overridden encodeObject is
        // picked up.
        return new Encoder() {
            @Override
            public byte[] encode(Object in) throws Exception {
                return DefaultCodec.this.encodeObject(in);
            }
        };
    }

    public void checkSerializable(Object object) {
        if (!(object instanceof Serializable)) {
            throw new IllegalArgumentException("cluster collection object should be implements " +
                    "Serializable");
        }
    }


    /**
     * <p>Serializes an {@code Object} to the specified stream.
     * <p>
     * <p>The stream will be closed once the object is written.
     * This avoids the need for a finally clause, and maybe also exception
     * handling, in the application code.
     * <p>
     * <p>The stream passed in is not buffered internally within this method.
     * This is the responsibility of your application if desired.
     *
     * @param obj    the object to serialize to bytes, may be null
     * @param output the stream to write to, must not be null
     * @throws IllegalArgumentException if {@code output} is {@code null}
     */
    public void serialize(final Serializable obj, final OutputStream output) {
        // A null output is rejected before any stream is opened.
        if (output == null) {
            throw new IllegalArgumentException("The OutputStream must not be null");
        }
        ObjectOutputStream out = null;
        try {
            // stream closed in the finally
            out = new ObjectOutputStream(output);
            out.writeObject(obj);

        } catch (final IOException ex) {
            // IOException is wrapped unchecked, so callers need no throws clause.
            throw new RuntimeException(ex);
        } finally {
            try {
                // out stays null if the ObjectOutputStream constructor failed while writing its
                // header. Closing out also closes the caller's output stream.
                if (out != null) {
                    out.close();
                }
            } catch (final IOException ex) { // NOPMD
                // ignore close exception
            }
        }
    }

    /**
     * <p>
     * Deserializes a single {@code Object} from an array of bytes.
     * </p>
     *
     * @param inputStream
     *            the serialized object data, must not be null
     * @return the deserialized object
     * @throws IllegalArgumentException
     *             if {@code inputStream} is {@code null}
     * @throws RuntimeException
     *             if the deserialization fails
     */
    public Object deserialize(byte[] inputStream) {
        // A null array is rejected here, before any stream is created.
        if (inputStream == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        return deserialize(new ByteArrayInputStream(inputStream));
    }

    /**
     * <p>
     * Deserializes an {@code Object} from the specified stream.
     * </p>
     *
     * @param inputStream
     *            the serialized object input stream, must not be null
     * @return the deserialized object
     * @throws IllegalArgumentException
     *             if {@code inputStream} is {@code null}
     * @throws RuntimeException
     *             if the deserialization fails
     */
    public Object deserialize(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        ObjectInputStream in = null;
        try {
            // Every failure, checked or unchecked, comes back as a RuntimeException wrapping the
            // cause.
            return SERIALIZER.deserialize(inputStream);
        } catch (final ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException ex) { // NOPMD
                // ignore close exception
            }
        }
    }


    /**
     * <p>Serializes an {@code Object} to a byte array for
     * storage/serialization.</p>
     *
     * @param obj the object to serialize to bytes
     * @return a byte[] with the converted Serializable
     * @throws Exception if the serialization fails
     */
    public byte[] serialize(final Serializable obj) throws Exception {
        // 512 is only the starting capacity; the buffer grows, so larger objects still fit.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        SERIALIZER.serialize(obj, baos);

        return baos.toByteArray();
    }

}
