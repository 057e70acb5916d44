/*
 * Installs Byte Buddy interception for the accessors of one DynamicAccessorRegister. The
 * constructor chains one type-matcher/transformer pair per accessor into a single agent builder.
 * ready() installs that builder on the Instrumentation with retransformation, and reset() removes
 * it again. The transformer only routes matched methods to DynamicInterceptor, which picks the
 * accessor at call time through the two managers. An accessor registered here therefore affects
 * calls only when DynamicAccessorManager also holds it under the resolved key. The call order is
 * construct, ready, then optionally reset.
 */
package com.fr.dynamic;

import com.fr.common.annotations.Open;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.fun.DynamicAccessor;
import com.fr.stable.fun.DynamicAccessorRegister;
import com.fr.third.net.bytebuddy.agent.ByteBuddyAgent;
import com.fr.third.net.bytebuddy.agent.builder.AgentBuilder;
import com.fr.third.net.bytebuddy.agent.builder.ResettableClassFileTransformer;
import com.fr.third.net.bytebuddy.description.type.TypeDescription;
import com.fr.third.net.bytebuddy.dynamic.DynamicType;
import com.fr.third.net.bytebuddy.implementation.MethodDelegation;
import com.fr.third.net.bytebuddy.matcher.ElementMatcher;
import com.fr.third.net.bytebuddy.utility.JavaModule;

import java.lang.instrument.Instrumentation;

/**
 * 构建不依赖配置的自定义代理类
 *
 */
@Open
public class DynamicAgent {

    /**
     * Set by ready() and used by reset(); stays null until ready installs a builder.
     */
    private ResettableClassFileTransformer resettable = null;

    /**
     * Null until the first accessor is added; stays null if the register returns no accessors,
     * which makes ready() do nothing.
     */
    private AgentBuilder.Identified.Extendable extendable = null;

    private final Instrumentation instrumentation;

    /**
     * 构造
     *
     * @param registerClz 注册类
     * @throws IllegalAccessException 无法访问注册类异常
     * @throws InstantiationException 无法实例化异常
     */
    public DynamicAgent(Class<? extends DynamicAccessorRegister> registerClz) throws IllegalAccessException, InstantiationException {
        // Requires an accessible no-argument constructor on the register class.
        this(registerClz.newInstance());
    }

    /**
     * 构造
     *
     * @param register 注册类
     */
    public DynamicAgent(DynamicAccessorRegister register) {
        // The Instrumentation may be null here if no agent could be found or attached.
        this(register, findInstrumentation());
    }

    /**
     * 构造
     *
     * @param register 注册类
     * @param instrumentation 增强对象
     */
    public DynamicAgent(DynamicAccessorRegister register, Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
        // Each accessor adds its own class-matcher branch, with a transformer bound to that
        // accessor's method matchers.
        for (DynamicAccessor accessor: register.register()) {
            this.extendable = build(extendable, accessor.targetClassMatcher(), new DynamicTransformer(accessor));
        }
    }

    /**
     * 开启动态代理
     *
     * @return 代理对象
     */
    public DynamicAgent ready() {
        if(extendable != null){
            // Retransformation lets classes already loaded when ready() runs be rewritten, not
            // only classes loaded later. The listener logs successful transformations and ignores
            // all other events.
            resettable = extendable.with(new AgentBuilder.Listener() {
                @Override
                public void onDiscovery(String typeName, ClassLoader classLoader, JavaModule module, boolean loaded) {

                }

                @Override
                public void onTransformation(TypeDescription description, ClassLoader classLoader, JavaModule module, boolean loaded, DynamicType dynamicType) {
                    FineLoggerFactory.getLogger().info("Dynamic transform successfully:{}" + description);
                }

                @Override
                public void onIgnored(TypeDescription typeDescription, ClassLoader classLoader, JavaModule module, boolean loaded) {

                }

                @Override
                public void onError(String typeName, ClassLoader classLoader, JavaModule module, boolean loaded, Throwable throwable) {

                }

                @Override
                public void onComplete(String typeName, ClassLoader classLoader, JavaModule module, boolean loaded) {

                }
            })
            .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
            .installOn(instrumentation);
        }
        // Returns this so construction and installation can be chained, e.g. new
        // DynamicAgent(register).ready().
        return this;
    }

    /**
     * 关闭动态代理
     */
    public void reset() {
        if(resettable != null){
            // Undoes the transformation with the same strategy used at install; does nothing if
            // ready() was never called or installed nothing.
            resettable.reset(instrumentation, AgentBuilder.RedefinitionStrategy.RETRANSFORMATION);
        }
    }

    private AgentBuilder.Identified.Extendable build(AgentBuilder.Identified.Extendable extendable,
                                                    ElementMatcher<? super TypeDescription> matcher,
                                                    AgentBuilder.Transformer transformer){
        // The first accessor starts a fresh default builder; later ones extend the same chain, so
        // one installed transformer covers all of them.
        if(extendable == null){
            return new AgentBuilder.Default()
                    .type(matcher)
                    .transform(transformer);
        }
        return extendable.type(matcher)
                .transform(transformer);
    }

    private static Instrumentation findInstrumentation() {
        try {
            // Reuses an agent already attached to this JVM. If there is none it attaches one at
            // runtime, and on any failure it logs a warning and returns null.
            return ByteBuddyAgent.getInstrumentation();
        } catch (IllegalStateException ignore) {
            try {
                return ByteBuddyAgent.install(new ByteBuddyAgent.AttachmentProvider.Compound(ByteBuddyAgent.AttachmentProvider.DEFAULT));
            } catch (Throwable cause) {
                FineLoggerFactory.getLogger().warn(cause.getMessage(), cause);
                return null;
            }
        }
    }

    private static class DynamicTransformer implements AgentBuilder.Transformer{

        private final DynamicAccessor accessor;

        DynamicTransformer(DynamicAccessor accessor) {
            this.accessor = accessor;
        }

        @Override
        public DynamicType.Builder<?> transform(DynamicType.Builder<?> builder, TypeDescription typeDescription, ClassLoader classLoader, JavaModule javaModule) {
            for (ElementMatcher.Junction methodMatcher: accessor.targetMethodMatchers()) {
                // Each method matching any of the accessor's matchers delegates to the static
                // DynamicInterceptor.intercept; the accessor itself is not passed along.
                builder = builder.method(methodMatcher).intercept(MethodDelegation.to(DynamicInterceptor.class));
            }
            return builder;
        }
    }
}
