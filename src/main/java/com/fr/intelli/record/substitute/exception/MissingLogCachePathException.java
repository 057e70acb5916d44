/*
 * Unchecked exception type that adds no fields, constructors or behaviour.
 */
package com.fr.intelli.record.substitute.exception;

public class MissingLogCachePathException extends RuntimeException {

}
