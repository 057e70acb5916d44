/*
 * Binds a Validator to a StableKey and reads it back.
 */
package com.fr.module;

import com.fr.stable.Validator;

public interface ModuleVerifiability {
    <T> void bindValidator(StableKey<T> key, Validator<T> validator);

    <T> Validator<T> getValidator(StableKey<T> key);
}
