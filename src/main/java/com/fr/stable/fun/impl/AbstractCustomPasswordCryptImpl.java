/*
 * Base for password encryption processors with API level 1 and layer index -1. clone is public but
 * delegates to Object.clone, which throws unless the runtime class implements Cloneable.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 密码配置支持密码加解密
 */
@API(level = 1)
public abstract class AbstractCustomPasswordCryptImpl implements CustomPasswordCryptProcessor {

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
