/*
 * Base for resource transfer providers with layer index -1 and API level 1. The provider mark
 * equals the concrete class's fully qualified name, so each subclass gets a distinct mark.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.EnvResourceTransferProvider;
import com.fr.stable.fun.mark.API;

/**
 * 资源转移时从外部获取对应的资源信息
 */
@API(level = 1)
public abstract class AbstractEnvResourceTransferProvider extends AbstractProvider implements EnvResourceTransferProvider {

    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }


    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

}
