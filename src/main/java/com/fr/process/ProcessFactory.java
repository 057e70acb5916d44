/*
 * Minimal process starter: collect arguments, then start; arguments returns the Java factory for
 * chaining.
 */
package com.fr.process;

public interface ProcessFactory {
    JavaProcessFactory arguments(String ... arguments);
    FineProcess startProcess();
}
