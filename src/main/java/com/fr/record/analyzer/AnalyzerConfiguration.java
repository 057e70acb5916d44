/*
 * Holds one extension point for FineAnalyzer. A configuration carries either a matcher with its
 * own transformer, or an Assistant that is fed into the default transformer. Each factory method
 * fills only its own fields and leaves the rest null.
 */
package com.fr.record.analyzer;

import com.fr.third.net.bytebuddy.agent.builder.AgentBuilder;
import com.fr.third.net.bytebuddy.matcher.ElementMatcher;
import com.fr.third.net.bytebuddy.matcher.ElementMatchers;

public class AnalyzerConfiguration {
    private ElementMatcher.Junction matcher;
    private Assistant assistant;
    private AgentBuilder.Transformer transformer;

    public static AnalyzerConfiguration create(Assistant assistant) {
        return new AnalyzerConfiguration(null, null, assistant);
    }

    public static AnalyzerConfiguration create(ElementMatcher.Junction matcher, AgentBuilder.Transformer transformer) {
        return new AnalyzerConfiguration(matcher, transformer, null);
    }

    private AnalyzerConfiguration(ElementMatcher.Junction matcher, AgentBuilder.Transformer transformer, Assistant assistant) {
        this.matcher = matcher;
        this.transformer = transformer;
        this.assistant = assistant;
    }

    public ElementMatcher.Junction getMatcher() {
        // The returned matcher covers only type names starting with com.fr.third that also satisfy
        // the given matcher. FineAnalyzer calls this only for configurations that have a
        // transformer.
        return ElementMatchers.nameStartsWith("com.fr.third").and(matcher);
    }

    public AgentBuilder.Transformer getTransformer() {
        return transformer;
    }

    public Assistant getAssistant() {
        return assistant;
    }
}
