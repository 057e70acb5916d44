/*
 * Round-trips values through SerializerHelper with a SerializerSummary, which uses an accepting
 * serializer and otherwise falls back to Java serialization. The same is done through the gzip
 * wrapper and through the RPC invocation and result serializers. TextSerializer takes only
 * StringBuilder and stores a prefix, so a read-back value shows which path wrote it. A reader that
 * lacks the writer's serializer throws InvalidClassException naming that class.
 */
package com.fr.serialization;

import com.fr.rpc.FineResult;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.rpc.serialization.ResultSerializer;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SerializerRoundTripTest {

    /**
     * Writes a StringBuilder as its text, so the test can tell it was used instead of the jdk.
     */
    public static class TextSerializer extends AbstractCommonSerializer<Object> {
        @Override
        public boolean accept(Object o) {
            // Only StringBuilder is accepted; any other value goes to the summary's fallback.
            return o instanceof StringBuilder;
        }

        @Override
        public void serialize(Object obj, OutputStream outputStream) throws Exception {
            // Written through a DataOutputStream so that deserialize can read it back with
            // readUTF; the prefix is stored, so abc reads back as text:abc.
            new java.io.DataOutputStream(outputStream).writeUTF("text:" + obj);
        }

        @Override
        public Object deserialize(InputStream inputStream) throws Exception {
            return new StringBuilder(new DataInputStream(inputStream).readUTF());
        }
    }

    @Test
    public void summaryPicksAcceptingSerializerElseJdk() throws Exception {
        // Two equal serializers are wrapped; the round trip still has to go through one that
        // accepts.
        SerializerSummary summary = SerializerSummary.wrap(new TextSerializer(), new TextSerializer());
        Object back = SerializerHelper.deserialize(SerializerHelper.serialize(new StringBuilder("abc"), summary), summary);
        assertEquals("text:abc", back.toString());

        List<Integer> list = new ArrayList<Integer>(Arrays.asList(1, 2, 3));
        // A list is not accepted by TextSerializer and comes back equal through the jdk path. null
        // round-trips to null, and null bytes deserialize to null.
        assertEquals(list, SerializerHelper.deserialize(SerializerHelper.serialize(list, summary), summary));
        assertNull(SerializerHelper.deserialize(SerializerHelper.serialize(null, summary), summary));
        assertNull(SerializerHelper.deserialize(null, summary));
    }

    @Test
    public void readerWithoutTheWritersSerializerRefuses() throws Exception {
        // The bytes are written with TextSerializer and read with an empty summary. Because the
        // exception names TextSerializer, the written bytes must carry that class name.
        byte[] bytes = SerializerHelper.serialize(new StringBuilder("x"), SerializerSummary.wrap(new TextSerializer()));
        try {
            SerializerHelper.deserialize(bytes, SerializerSummary.wrap());
            fail();
        } catch (InvalidClassException expected) {
            assertTrue(expected.getMessage().contains(TextSerializer.class.getName()));
        }
    }

    @Test
    public void gzipWrapperRoundTrips() throws Exception {
        // An empty summary uses only the jdk path, and the gzip wrapper compresses its output, so
        // 5000 repeated chars come to under 500 bytes.
        Serializer<Object> gz = GZipSerializerWrapper.wrap((Serializer<Object>) SerializerSummary.wrap());
        char[] chars = new char[5000];
        Arrays.fill(chars, 'a');
        String big = new String(chars);
        byte[] bytes = SerializerHelper.serialize(big, gz);
        assertTrue(bytes.length < 500);
        assertEquals(big, SerializerHelper.deserialize(bytes, gz));
    }

    @Test
    public void invocationAndResultRoundTrip() throws Exception {
        SerializerSummary params = SerializerSummary.wrap(new TextSerializer());
        // regionMatches(1, "bc", 0, 2) on abc compares bc with bc, so invoking the read-back
        // method on abc returns true.
        Invocation invocation = Invocation.create(String.class.getMethod("regionMatches", int.class, String.class, int.class, int.class),
                1, "bc", 0, 2);
        // Metadata travels with the invocation and is checked after the round trip.
        invocation.addMetaData("node", "n1");
        InvocationSerializer is = new InvocationSerializer(params);
        Invocation back = SerializerHelper.deserialize(SerializerHelper.serialize(invocation, is), is);
        assertEquals(invocation.getMethod(), back.getMethod());
        assertArrayEquals(invocation.getParams(), back.getParams());
        assertEquals("n1", back.getMetadata("node"));
        assertEquals(true, back.getMethod().invoke("abc", back.getParams()));

        ResultSerializer rs = new ResultSerializer(params);
        // The result value is a StringBuilder, so it also goes through TextSerializer and reads
        // back with the prefix.
        Result ok = SerializerHelper.deserialize(SerializerHelper.serialize(new FineResult(new StringBuilder("r")), rs), rs);
        assertEquals("text:r", ok.get().toString());
        FineResult failed = new FineResult();
        failed.setException(new IllegalStateException("boom"));
        // A failed result keeps its exception message and has no value after the round trip.
        Result bad = SerializerHelper.deserialize(SerializerHelper.serialize((Result) failed, rs), rs);
        assertNull(bad.get());
        assertEquals("boom", bad.getException().getMessage());
    }
}
