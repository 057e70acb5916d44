/*
 * Single-callback contract: one prepare() step with no arguments or result.
 */
package com.fr.module.extension;

public interface Prepare {

    void prepare();
}
