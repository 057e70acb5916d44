/*
 * Singleton key through which an AnalyzerConfiguration is looked up.
 */
package com.fr.record.analyzer;

import com.fr.module.StableKey;

public class AnalyzerKey implements StableKey<AnalyzerConfiguration> {

    public static final AnalyzerKey KEY = new AnalyzerKey();

    private AnalyzerKey() {
    }
}
