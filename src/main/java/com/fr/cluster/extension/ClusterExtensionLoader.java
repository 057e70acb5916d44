/*
 * Process-wide holder for one MasterNodeExtension, created lazily through a static holder class.
 * load installs and initialises a supplied extension only while none is held. getMasterExtension
 * falls back to a default-strategy extension. unLoad clears and drops the current extension, so a
 * later load or get installs a fresh one.
 */
package com.fr.cluster.extension;

public class ClusterExtensionLoader {

    private MasterNodeExtension masterExtension;

    private static final class InstanceHolder {
        final static ClusterExtensionLoader instance = new ClusterExtensionLoader();
    }

    public static ClusterExtensionLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A second load while an extension is held is ignored, including its init call.
     */
    public void load(MasterNodeExtension extension) {
        if (masterExtension == null) {
            this.masterExtension = extension;
            masterExtension.init();
        }
    }

    public MasterNodeExtension getMasterExtension() {
        if (masterExtension == null) {
            masterExtension = new MasterNodeExtension();
            masterExtension.init();
        }
        return masterExtension;
    }

    public void unLoad() {
        if (masterExtension != null) {
            masterExtension.clear();
            masterExtension = null;
        }
    }
}
