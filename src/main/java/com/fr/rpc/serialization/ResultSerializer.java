/*
 * Serializes a call Result as one Java-serialized Marker. A pluggable serializer encodes the
 * return value to bytes, while the exception is stored as a Throwable field. Deserializing
 * rebuilds a FineResult with both the exception and the decoded return value set.
 */
package com.fr.rpc.serialization;

import com.fr.rpc.FineResult;
import com.fr.rpc.Result;
import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerHelper;
import com.fr.serialization.SerializerSummaryAdaptor;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * 被调用实体对象的执行结果
 */
public class ResultSerializer implements Serializer<Result> {

    private static final ResultSerializer DEFAULT = new ResultSerializer();

    public static ResultSerializer getDefault() {
        return DEFAULT;
    }

    private final Serializer<Object> returnSerializer;

    private ResultSerializer() {
        this(null);
    }

    /**
     * A null returnSerializer falls back to SerializerSummaryAdaptor.get().
     */
    public ResultSerializer(Serializer<Object> returnSerializer) {
        if (returnSerializer == null) {
            returnSerializer = SerializerSummaryAdaptor.get();
        }
        this.returnSerializer = returnSerializer;
    }

    @Override
    public void serialize(Result object, OutputStream output) throws Exception {
        ObjectOutputStream valOutput = new ObjectOutputStream(output);

        // The return value is taken through Result.get() and encoded before it is paired with the
        // exception.
        byte[] returnBytes = SerializerHelper.serialize(object.get(), returnSerializer);
        valOutput.writeObject(new Marker(returnBytes, object.getException()));
    }

    @Override
    public Result deserialize(InputStream input) throws Exception {
        ObjectInputStream valInput = new ObjectInputStream(input);

        Marker marker = (Marker) valInput.readObject();
        FineResult fineResult = new FineResult();
        // The exception is set before the result and carries over whatever the Marker held,
        // including null.
        fineResult.setException(marker.getException());
        fineResult.setResult(
                SerializerHelper.deserialize(marker.getObjectBytes(), returnSerializer)
        );
        return fineResult;
    }

    /**
     * Pairs the encoded return bytes with the raw exception so both travel in one object.
     */
    private static class Marker implements Serializable {

        private static final long serialVersionUID = -7570816405484554698L;
        private final byte[] objectBytes;
        private final Throwable exception;

        private Marker(byte[] bytes, Throwable exception) {
            this.objectBytes = bytes;
            this.exception = exception;
        }

        byte[] getObjectBytes() {
            return objectBytes;
        }

        Throwable getException() {
            return exception;
        }
    }
}
