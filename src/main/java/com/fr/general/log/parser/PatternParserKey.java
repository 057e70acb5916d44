/*
 * Singleton StableKey typed to PatternParserProvider; the private constructor keeps KEY the only
 * instance.
 */
package com.fr.general.log.parser;

import com.fr.module.StableKey;

public class PatternParserKey implements StableKey<PatternParserProvider> {
    public final static PatternParserKey KEY = new PatternParserKey();

    private PatternParserKey() {
    }
}
