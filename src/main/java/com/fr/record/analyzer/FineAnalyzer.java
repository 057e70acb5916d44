/*
 * Installs bytecode instrumentation once per JVM using ByteBuddy. init finds or attaches an
 * Instrumentation, chains the agent rules from the given configurations, and appends the default
 * rule, which applies FineAnalyzerClassTransformer to @EnableMetrics classes. It then lets the
 * optional factory decorate the builder and installs it. getInstrumentation exposes the
 * Instrumentation only after a successful install.
 */
package com.fr.record.analyzer;

import com.fr.intelli.signal.Ignore;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import com.fr.third.net.bytebuddy.agent.ByteBuddyAgent;
import com.fr.third.net.bytebuddy.agent.builder.AgentBuilder;
import com.fr.third.net.bytebuddy.description.type.TypeDescription;
import com.fr.third.net.bytebuddy.matcher.ElementMatcher;
import com.fr.third.net.bytebuddy.matcher.ElementMatchers;
import com.fr.third.net.bytebuddy.utility.JavaModule;

import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

public class FineAnalyzer {

    /**
     * INIT becomes true only after installOn succeeds. Because it is volatile, getInstrumentation
     * can read it without taking the lock.
     */
    private static volatile boolean INIT = false;
    private static Instrumentation inst = null;

    static {
        FineAssist.initialize();
    }

    private FineAnalyzer() {

    }

    /**
     * start with default config
     *
     * 注意这里的初始化可能会初始化multiple次。
     *
     * @param configurations other AnalyzerConfiguration
     * @see AnalyzerConfiguration
     */
    public static synchronized void init(final AnalyzerConfiguration... configurations) {
        // Passes a null factory, so assemblyBuilder leaves the builder unchanged.
        init(null, configurations);
    }

    /**
     * init with custom config and assembly factory, factory provide extension to create more Listener
     *
     * @param factory assembly factory
     * @param configurations other AnalyzerConfiguration
     * @see AgentBuilder.Listener
     */
    public static synchronized void init(final AnalyzerAssemblyFactory factory, final AnalyzerConfiguration... configurations) {
        // Repeat calls after a successful install only log this message and return.
        if (INIT) {
            FineLoggerFactory.getLogger().info("Fine analyzer has been started.");
            return;
        }
        inst = findInstrumentation();
        if (inst == null) {
            // INIT stays false when no Instrumentation is available, so a later call tries again.
            return;
        }

        // The matcher built next groups from left to right: (com.fr but not com.fr.third and not
        // com.fr.plugin.A, or com.finebi) and annotated with EnableMetrics. So a com.finebi class
        // also needs the annotation.
        FineLoggerFactory.getLogger().info("Success to start fine analyzer: {}.", inst);
        // com.fr
        final ElementMatcher.Junction jun = ElementMatchers.nameStartsWith("com.fr")
                .and(ElementMatchers.not(ElementMatchers.nameStartsWith("com.fr.third")))
                .and(ElementMatchers.not(ElementMatchers.nameStartsWith("com.fr.plugin.A")))
                // finebi
                .or(ElementMatchers.nameStartsWith("com.finebi"))
                .and(ElementMatchers.isAnnotatedWith(EnableMetrics.class));
        final FineAnalyzerClassTransformer fineAnalyzerClassTransformer = new FineAnalyzerClassTransformer();

        try {
            AgentBuilder.Identified.Extendable extendable = null;
            // Configurations with a transformer each add their own type rule. The others hand
            // their Assistant to the shared default transformer. An empty array leaves extendable
            // null, so the default rule alone starts the builder.
            for (AnalyzerConfiguration configuration : configurations) {
                AgentBuilder.Transformer transformer = configuration.getTransformer();
                if (transformer != null) {
                    extendable = build(extendable, configuration.getMatcher(), transformer);
                } else {
                    fineAnalyzerClassTransformer.addConditionBuilder(configuration.getAssistant());
                }
            }

            // The default rule is chained last, after every configuration rule, and the factory
            // decorates the builder before installOn.
            assemblyBuilder(factory, build(extendable, jun, fineAnalyzerClassTransformer)
                    .with(new FineAnalyzerTransformListener()))    // trace + logging
                    .installOn(inst); // install to instrumentation

            INIT = true;
            FineLoggerFactory.getLogger().info("Success to install instrumentation.");
        } catch (Throwable e) {
            // Any Throwable during building or installing is logged here. INIT stays false,
            // although inst has already been set.
            FineLoggerFactory.getLogger().error("Failed to start fine analyzer, please check the tools.jar is in the classpath.");
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
    }

    private static AgentBuilder assemblyBuilder(AnalyzerAssemblyFactory factory, AgentBuilder builder) {
        if (factory != null) {
            builder = factory.assembly(builder);
        }
        return builder;
    }

    private static AgentBuilder.Identified.Extendable build(AgentBuilder.Identified.Extendable extendable, ElementMatcher.Junction jun, AgentBuilder.Transformer transform) {
        // Only the first rule creates the builder. It ignores classes from the bootstrap loader
        // (null) and classes from any loader whose class carries @Ignore. Later rules are appended
        // to the same builder.
        if (extendable == null) {
            return new AgentBuilder.Default()
                    .ignore(new AgentBuilder.RawMatcher() {
                        @Override
                        public boolean matches(TypeDescription typeDescription, ClassLoader classLoader, JavaModule module, Class<?> classBeingRedefined, ProtectionDomain protectionDomain) {
                            if (classLoader == null) {
                                return true;
                            }
                            Class<? extends ClassLoader> loaderClass = classLoader.getClass();
                            return loaderClass.getAnnotation(Ignore.class) != null;
                        }
                    })
                    .type(jun)
                    .transform(transform);
        }
        return extendable.type(jun).transform(transform);
    }

    private static Instrumentation findInstrumentation() {
        try {
            // Throws IllegalStateException when the agent is not yet installed, which leads to the
            // attach attempt below.
            return ByteBuddyAgent.getInstrumentation();
        } catch (IllegalStateException e) {
            try {
                // The compound provider tries the FineAssist-based provider first and falls back
                // to ByteBuddy's defaults.
                return ByteBuddyAgent.install(new ByteBuddyAgent.AttachmentProvider.Compound(
                        new EmbbedAttachmentProvider(),
                        ByteBuddyAgent.AttachmentProvider.DEFAULT
                ));
            } catch (Throwable throwable) {
                FineLoggerFactory.getLogger().warn(throwable.getMessage(), throwable);
                // A null return makes init give up without setting INIT.
                return null;
            }
        }
    }

    public static Instrumentation getInstrumentation() throws IllegalStateException {
        // Throws until init has installed successfully, even when an Instrumentation was found.
        if (INIT) {
            return inst;
        }
        throw new IllegalStateException("Instrumentation has not been installed.");
    }

}
