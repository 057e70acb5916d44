package com.fr.serialization;

import com.fr.module.BaseStableKey;

/**
 * Registry key collecting the common serializers that activators add; read by
 * {@link SerializerSummaryAdaptor}.
 */
public class CommonSerializerKey extends BaseStableKey<CommonSerializer> {

    public static final CommonSerializerKey KEY = new CommonSerializerKey();

    /**
     * Private, so KEY is the only instance and all registrations share it.
     */
    private CommonSerializerKey() {

    }
}
