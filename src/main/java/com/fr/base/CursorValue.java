/*
 * Serializable class with no fields or methods of its own.
 */
package com.fr.base;

import java.io.Serializable;

public class CursorValue implements Serializable {
	
}
