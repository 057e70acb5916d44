/*
 * The transformer used for the default FineAnalyzer rule. It first runs every registered Assistant
 * on the builder, in the order they were added. It then routes @Metrics methods to TimeInterceptor
 * and @Track methods to TrackInterceptor through method delegation.
 */
package com.fr.record.analyzer;

import com.fr.third.net.bytebuddy.agent.builder.AgentBuilder;
import com.fr.third.net.bytebuddy.description.type.TypeDescription;
import com.fr.third.net.bytebuddy.dynamic.DynamicType;
import com.fr.third.net.bytebuddy.implementation.MethodDelegation;
import com.fr.third.net.bytebuddy.matcher.ElementMatchers;
import com.fr.third.net.bytebuddy.utility.JavaModule;

import java.util.ArrayList;
import java.util.List;

public class FineAnalyzerClassTransformer implements AgentBuilder.Transformer {

    /**
     * Created lazily by addConditionBuilder, so it stays null when no Assistant was registered.
     */
    private List<Assistant> transits;

    @Override
    public DynamicType.Builder<?> transform(DynamicType.Builder<?> builder, TypeDescription typeDescription, ClassLoader classLoader, JavaModule module) {

        if (transits != null) {
            for (Assistant transit : transits) {
                builder = transit.supply(builder, typeDescription, classLoader, module);
            }
        }

        // In ByteBuddy, a method rule registered later takes precedence. A method carrying both
        // annotations is therefore handled by TrackInterceptor.
        return builder
                .method(ElementMatchers.isAnnotatedWith(Metrics.class))
                .intercept(MethodDelegation.to(TimeInterceptor.class))
                .method(ElementMatchers.isAnnotatedWith(Track.class))
                .intercept(MethodDelegation.to(TrackInterceptor.class));
    }

    /**
     * Returns this so that calls can be chained.
     */
    public FineAnalyzerClassTransformer addConditionBuilder(Assistant transit) {
        if (transits == null) {
            transits = new ArrayList<Assistant>();
        }
        transits.add(transit);
        return this;
    }
}
