package com.fr.stable.help;

import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * Loading through FineClassLoader, which reads class files from its own classpath.
 */
public class FineClassLoaderTest {

    @Test
    public void missingClassGivesClassNotFoundException() {
        // one name this loader reads itself, one it first asks its parent for
        for (String name : new String[]{"com.fr.stable.help.NoSuchClass", "org.example.NoSuchClass"}) {
            try {
                // A new loader for each name, so one lookup cannot affect the other. No class is
                // initialised.
                Class.forName(name, false, new FineClassLoader());
                fail(name);
            } catch (ClassNotFoundException expected) {
                // the caller's ordinary way to learn the class is missing
            }
        }
    }
}
