/*
 * Base image layout description processor with API level 1 and layer index -1.
 * getCustomLayoutDescription returns an empty string for every asset id until a subclass overrides
 * it.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractImageLayoutDescription implements ImageLayoutDescriptionProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * 动态生成：动态生成位置信息，子类重写的时候一定得按照 0 1 2 3 的顺序放在assetIDs中
     */
    @Override
    public String getCustomLayoutDescription(int assetId) {
        return "";
    }

}
