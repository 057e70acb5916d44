package com.fr.license.function;

/**
 * Function points that a licence may open. Without a licence none is supported; no licence ships
 * with the product, so isSupport refuses.
 */
public enum VT4FR {

    /**
     * 短信
     */
    SmsMessage,

    /**
     * 远程设计
     */
    RemoteDesign;

    /**
     * whether the registered licence supports this function point; false while no licence is
     * present
     *
     * @return supported or not
     */
    public boolean isSupport() {
        // False for every constant, so every check on a function point refuses it.
        return false;
    }
}
