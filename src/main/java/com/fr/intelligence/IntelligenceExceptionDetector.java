package com.fr.intelligence;

/**
 * Supplies the error code that identifies an exception.
 */
public interface IntelligenceExceptionDetector {

    /**
     * Code identifying the kind of failure, given by each concrete exception.
     */
    String errorCode();
}
