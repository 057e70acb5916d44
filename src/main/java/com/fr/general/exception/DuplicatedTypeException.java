package com.fr.general.exception;

/**
 * Two record types were registered with the same type mark.
 */
public class DuplicatedTypeException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = 6284019637729413155L;

    /**
     * @param newType      type string of the type being registered
     * @param existingType type string of the type already registered with the same mark
     */
    public DuplicatedTypeException(String newType, String existingType) {
        // Both type strings go into the message, so the clash can be traced from the log alone.
        super("Type " + newType + " has the same type mark as the registered type " + existingType);
    }
}
