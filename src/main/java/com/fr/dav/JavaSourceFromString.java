package com.fr.dav;

import javax.tools.SimpleJavaFileObject;
import java.net.URI;

/**
 * Java source held in a string, handed to the system compiler as a compilation unit.
 */
public class JavaSourceFromString extends SimpleJavaFileObject {

    private final String code;

    /**
     * @param name full class name, e.g. "com.a.b.X"
     * @param code source code
     */
    public JavaSourceFromString(String name, String code) {
        super(URI.create("string:///" + name.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
        this.code = code;
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        // ignoreEncodingErrors has no effect because the text is already a string.
        return code;
    }
}
