package com.fr.stable.serialize;

import com.fr.serialization.JDKSerializer;
import com.fr.stable.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Assists with the serialization process and performs additional functionality
 * based on serialization.
 * <p>
 * <ul>
 * <li> Deep clone using serialization
 * <li> Serialize managing finally and IOException
 * <li> Deserialize managing finally and IOException
 * </ul>
 * <p>
 * This class throws exceptions for invalid {@code null} inputs.
 */

public class SerializationUtils {

    /**
     * SerializationUtils instances should NOT be constructed.
     */
    private SerializationUtils() {
        super();
    }

    // Clone
    // -----------------------------------------------------------------------

    /**
     * <p>Deep clone an {@code Object} using serialization.</p>
     * <p>
     * <p>All the objects in the graph must be {@code Serializable}.</p>
     *
     * @param object the {@code Serializable} object to clone
     * @return the cloned object
     */
    public static Object clone(Serializable object) {
        // Round-trips through bytes, so every object in the graph must be Serializable, or the
        // call fails with a RuntimeException.
        return deserialize(serialize(object));
    }

    // Serialize
    // -----------------------------------------------------------------------

    /**
     * <p>Serializes an {@code Object} to the specified stream.</p>
     * <p>
     * <p>The stream will be closed once the object is written.</p>
     * <p>
     * <p>The stream passed in is not buffered internally within this method.</p>
     *
     * @param obj          the object to serialize to bytes, may be null
     * @param outputStream the stream to write to, must not be null
     * @throws IllegalArgumentException if {@code outputStream} is {@code null}
     */
    public static void serialize(Serializable obj, OutputStream outputStream) {
        // The null check comes before the try so that no close is attempted on a null stream.
        if (outputStream == null) {
            throw new IllegalArgumentException("The OutputStream must not be null");
        }

        try {
            // Any serializer failure, checked or not, is rethrown wrapped in a RuntimeException.
            JDKSerializer.getInstance().serialize(obj, outputStream);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                // The caller's stream is always closed here, even on failure, so it cannot be
                // written to afterwards; close errors are dropped so they do not mask the real
                // exception.
                outputStream.close();
            } catch (IOException ex) {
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
     */
    public static byte[] serialize(Serializable obj) {
        // The 512 is only an initial capacity; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        serialize(obj, baos);
        // Closing a ByteArrayOutputStream has no effect on its contents, so the bytes are still
        // readable after the inner serialize closes it.
        return baos.toByteArray();
    }

    // Deserialize
    // -----------------------------------------------------------------------

    /**
     * <p>
     * Deserializes an {@code Object} from the specified stream.
     * </p>
     * <p>
     * <p>
     * The stream will be closed once the object is read.
     * </p>
     * <p>
     * <p>
     * The stream passed in is not buffered internally within this method.
     * </p>
     *
     * @param inputStream the serialized object input stream, must not be null
     * @return the deserialized object
     * @throws IllegalArgumentException if {@code inputStream} is {@code null}
     */
    public static Object deserialize(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        try {
            // Failures, including class-not-found and corrupt data, come back as a
            // RuntimeException wrapping the cause.
            return JDKSerializer.getInstance().deserialize(inputStream);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                // The stream is always closed, even when reading fails.
                inputStream.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    /**
     * <p>Deserializes a single {@code Object} from an array of bytes.</p>
     *
     * @param objectData the serialized object, must not be null
     * @return the deserialized object
     * @throws IllegalArgumentException if {@code objectData} is {@code null}
     */
    public static Object deserialize(byte[] objectData) {
        if (objectData == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        // A null array is rejected here so the message names the byte array, not the stream.
        return deserialize(new ByteArrayInputStream(objectData));
    }

    /**
     * <p>反序列化对象</p>
     *
     * @param file 序列化文件
     * @return 被反序列化的对象实例
     */
    public static Object deserializable(File file) throws IOException {
        // A missing or unreadable file throws the IOException from the FileInputStream
        // constructor; deserialize then owns the stream and closes it.
        return deserialize(new FileInputStream(file));
    }

    /**
     * <p>序列化对象</p>
     *
     * @param serializable 被序列化对象实例
     * @param file         保存到的文件对象
     */

    public static void serializable(Serializable serializable, File file) throws IOException {
        // Nothing is written if the file cannot be made to exist, and the caller gets no signal of
        // this.
        if (CommonUtils.makeSureFileExist(file)) {
            OutputStream outputStream = new FileOutputStream(file);
            // Opening a FileOutputStream truncates any existing content before the object is
            // written.
            serialize(serializable, outputStream);
        }
    }
}
