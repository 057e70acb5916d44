/*
 * Encodes map keys for storage by writing them with the wrapped ValueWriter and then replacing
 * each dot with "_A_DOT", so a key cannot add a path level.
 */
package com.fr.config.utils;

public class KeyWriter extends ValueWriter {
	private ValueWriter write;

	private KeyWriter(ValueWriter write) {
		this.write = write;
	}

	public String writeObject(Object object) {
		String str = write.writeObject(object);
		if (str.contains(".")) {
			str = str.replaceAll("\\.", "_A_DOT");
		}
		return str;
	}

	public static ValueWriter create(ValueWriter write) {
		return new KeyWriter(write);
	}
}
