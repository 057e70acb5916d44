package com.fr.transaction;

/**
 * A configuration transaction failed (and was rolled back), or a remote change was refused.
 */
public class ConfigException extends RuntimeException {

    private static final long serialVersionUID = -2918419236620193781L;

    public ConfigException(String message) {
        super(message);
    }

    /**
     * Unchecked, so it can wrap the underlying failure without callers declaring it.
     */
    public ConfigException(Throwable cause) {
        super(cause);
    }
}
