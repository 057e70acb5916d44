/*
 * Contract for an object that supplies a result of type T.
 */
package com.fr.gen;

public interface Transformer<T> {
    
    T result();
}
