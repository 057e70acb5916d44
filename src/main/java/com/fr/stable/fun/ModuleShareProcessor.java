/*
 * Gives the directory that modules share.
 */
package com.fr.stable.fun;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.mark.Immutable;

public interface ModuleShareProcessor extends Immutable{

    final static public String XML_TAG = "ModuleShareProcessor";

    final static public int CURRENT_LEVEL = 1;

    String getShareDir();

    /**
     * Fallback with an empty share directory, layer index 0 and API level 1, which matches
     * CURRENT_LEVEL.
     */
    final static public ModuleShareProcessor EMPTY = new ModuleShareProcessor() {
        @Override
        public String getShareDir() {
            return StringUtils.EMPTY;
        }

        @Override
        public int layerIndex() {
            return 0;
        }

        @Override
        public int currentAPILevel() {
            return 1;
        }
    };
}
