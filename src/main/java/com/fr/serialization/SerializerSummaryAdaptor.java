package com.fr.serialization;

import com.fr.module.Module;
import com.fr.module.ModuleContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * 默认序列化器
 * A {@link SerializerSummary} over the common serializers registered under
 * {@link CommonSerializerKey#KEY} at the time of each call, so serializers added by modules started
 * later are used too.
 */
public class SerializerSummaryAdaptor implements Serializer<Object> {

    private static final SerializerSummaryAdaptor INSTANCE = new SerializerSummaryAdaptor();

    private SerializerSummaryAdaptor() {

    }

    @SuppressWarnings("unchecked")
    public static <T> Serializer<T> get() {
        // Unchecked: one instance serves every T, and callers receive whatever type was written.
        return (Serializer<T>) (Serializer<?>) INSTANCE;
    }

    @Override
    public void serialize(Object obj, OutputStream outputStream) throws Exception {
        current().serialize(obj, outputStream);
    }

    @Override
    public Object deserialize(InputStream inputStream) throws Exception {
        return current().deserialize(inputStream);
    }

    private SerializerSummary current() {
        // Rebuilt from the registry on each call, so nothing is kept between calls.
        Module root = ModuleContext.getRoot();
        List<CommonSerializer> registered = root == null ? null : root.findMutable(CommonSerializerKey.KEY);
        // No root module or no registrations leaves JDK serialization only; reading a non-JDK mark
        // then throws.
        if (registered == null) {
            registered = Collections.emptyList();
        }
        return SerializerSummary.wrap(registered);
    }
}
