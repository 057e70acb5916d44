/*
 * Declares a single method, changeThis, that returns an Object.
 */
package com.fr.file;

public interface ResultChangeWhenExport {
	public Object changeThis();
}
