/*
 * Decodes stored map keys: every "_A_DOT" is turned back into a dot before the wrapped ValueReader
 * converts the text, which undoes KeyWriter.
 */
package com.fr.config.utils;

public class KeyReader extends ValueReader {

	private ValueReader reader;

	private KeyReader(ValueReader reader) {
		this.reader = reader;
	}

	public Object covert(String str) {
		if(str.contains("_A_DOT")){
			str = str.replaceAll("_A_DOT", "\\.");
		}
		return reader.covert(str);
	}

	public static ValueReader create(ValueReader reader) {
		return new KeyReader(reader);
	}
}
