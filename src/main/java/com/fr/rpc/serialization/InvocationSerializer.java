/*
 * Serializes an Invocation without its target. The method travels as its declaring class name,
 * method name and parameter types, and a pluggable serializer encodes each argument separately.
 * The output is two Java-serialized objects written in order, the InvocationPack and then the
 * metadata map. deserialize reads them back in the same order before resolving the Method again
 * and merging in the metadata.
 */
package com.fr.rpc.serialization;

import com.fr.invoke.Reflect;
import com.fr.rpc.Invocation;
import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerHelper;
import com.fr.serialization.SerializerSummaryAdaptor;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 被调用实体对象
 * 不包含被执行的target
 *
 * 参数单独序列化，对 {@link Method} 只使用声明类名、方法名和参数类型序列化。
 */
public class InvocationSerializer implements Serializer<Invocation> {

    private static final InvocationSerializer DEFAULT = new InvocationSerializer();

    public static InvocationSerializer getDefault() {
        return DEFAULT;
    }

    private final Serializer<Object> paramSerializer;

    private InvocationSerializer() {
        this(null);
    }

    /**
     * A null paramSerializer falls back to SerializerSummaryAdaptor.get(); the default instance is
     * built this way.
     */
    public InvocationSerializer(Serializer<Object> paramSerializer) {
        if (paramSerializer == null) {
            paramSerializer = SerializerSummaryAdaptor.get();
        }
        this.paramSerializer = paramSerializer;
    }

    /**
     * Produces one byte array per argument, in argument order; two arguments give a two-element
     * outer array, and a null array gives zero entries.
     */
    private byte[][] writeParams(Object[] params) throws Exception {
        if (params == null) {
            return new byte[0][];
        }
        byte[][] paramsByte = new byte[params.length][];
        for (int i = 0; i < params.length; i++) {
            paramsByte[i] = SerializerHelper.serialize(params[i], paramSerializer);
        }
        return paramsByte;
    }

    @Override
    public void serialize(Invocation object, OutputStream output) throws Exception {
        Method method = object.getMethod();
        ObjectOutputStream valOutput = new ObjectOutputStream(output);
        // Parameter types are written as Class objects, which Java serialization records by class
        // name.
        valOutput.writeObject(new InvocationPack(
                method.getDeclaringClass().getName(),
                method.getName(),
                method.getParameterTypes(),
                writeParams(object.getParams())
        ));
        // Metadata follows the pack as a second object, and deserialize depends on this order.
        valOutput.writeObject(object.getMetadata());
    }

    @Override
    public Invocation deserialize(InputStream input) throws Exception {
        ObjectInputStream valInput = new ObjectInputStream(input);
        InvocationPack pack = (InvocationPack) valInput.readObject();
        Map metadata = (Map) valInput.readObject();
        Invocation invocation = pack.toInvocation(readParams(pack.params));
        // Entries from the stream are added to the new invocation's empty metadata map.
        invocation.getMetadata().putAll(metadata);
        return invocation;
    }

    private Object[] readParams(byte[][] paramsBytes) throws Exception {
        Object[] params = new Object[paramsBytes.length];
        for (int i = 0; i < paramsBytes.length; i++) {
            params[i] = SerializerHelper.deserialize(paramsBytes[i], paramSerializer);
        }
        return params;
    }

    /**
     * Java-serializable snapshot of a call whose arguments are already encoded as bytes.
     */
    private static class InvocationPack implements Serializable {

        private static final long serialVersionUID = -7570816405484554698L;
        private final String declareClassName;
        private final String methodName;
        private final Class<?>[] paramTypes;
        private final byte[][] params;

        InvocationPack(String declareClassName, String methodName, Class<?>[] paramTypes, byte[][] params) {
            assert StringUtils.isNotBlank(declareClassName);
            assert StringUtils.isNotBlank(methodName);
            this.declareClassName = declareClassName;
            this.methodName = methodName;
            this.paramTypes = paramTypes;
            this.params = params;
        }

        /**
         * Resolves the declaring class by name through a reflective call to
         * GeneralUtils.classForName, then finds the declared method with the recorded parameter
         * types; a renamed or removed method raises NoSuchMethodException.
         */
        Invocation toInvocation(Object[] params) throws Exception {
            return Invocation.create(
                    ((Class) Reflect.on("com.fr.general.GeneralUtils").call("classForName", declareClassName).get())
                            .getDeclaredMethod(methodName, paramTypes), params);
        }
    }
}
