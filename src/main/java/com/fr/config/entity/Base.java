/*
 * Serializable entity contract exposing a string id, with a default key length of 255.
 */
package com.fr.config.entity;

import java.io.Serializable;

public interface Base extends Serializable {
	public static final int DEFAULT_KEY_LENGTH = 255;

	public String getId();
}
