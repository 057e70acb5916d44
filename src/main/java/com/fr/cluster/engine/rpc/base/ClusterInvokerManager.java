/*
 * Builds ClusterInvoker objects that call methods of a target class or instance across the
 * cluster. Each create overload resolves to one private create. That method wraps the given
 * serializers and asks the ClusterContext for a ClusterClient named after the target class, with
 * request and response serializers and a timeout. It then pairs that client with a
 * BaseInvokerFilter inside a FineClusterInvoker. The nested builder follows the same path but lets
 * callers swap the handler, filter and serializers. Every path reads the context field, so a
 * context must be set, through the constructor or setContext, before any invoker is built.
 */
package com.fr.cluster.engine.rpc.base;

import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.message.ClusterClient;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.cluster.rpc.base.ClusterInvokerBuilder;
import com.fr.cluster.rpc.base.ClusterInvokerFactory;
import com.fr.cluster.rpc.base.InvokerFilter;
import com.fr.cluster.rpc.base.InvokerHandler;
import com.fr.rpc.DefaultInvokerHandler;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.serialization.CommonSerializer;
import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerSummary;

/**
 * This class is designed to build ClusterInvoker.
 */
public class ClusterInvokerManager implements ClusterInvokerFactory {

    /**
     * Timeout used by the create overloads that take none.
     */
    private static final long DEFAULT_INVOKE_TIMEOUT = 5000L;

    /**
     * Shared instance made with the private no-argument constructor, so its context is null until
     * setContext is called.
     */
    private static final ClusterInvokerManager INSTANCE = new ClusterInvokerManager();

    /**
     * Read each time an invoker is built and not stored in the invokers, so invokers already built
     * keep the client obtained from the context at that moment.
     */
    private ClusterContext context;

    // private for single
    private ClusterInvokerManager() {
    }

    private ClusterInvokerManager(ClusterContext context) {
        this.context = context;
    }

    /**
     * Only can be used after a context has been set.
     *
     * @return ClusterInvokerManager
     */
    public static ClusterInvokerManager getInstance() {
        return INSTANCE;
    }


    /**
     * Create a simple ClusterInvokerManager.
     *
     * @return ClusterInvokerManager
     */
    public static ClusterInvokerManager createClusterInvokerManager(ClusterContext context) {
        return new ClusterInvokerManager(context);
    }

    /**
     * Set context.
     *
     * @param context context
     */
    public void setContext(ClusterContext context) {
        this.context = context;
    }

    private ClusterContext getContext() {
        return context;
    }

    @Override
    public ClusterInvoker create(Class clazz, CommonSerializer<?>... fineSerializers) {
        assert clazz != null;
        // The class name becomes the client name, and the null instance is passed to
        // DefaultInvokerHandler.
        return create(clazz.getName(), DEFAULT_INVOKE_TIMEOUT, null, fineSerializers);
    }

    @Override
    public ClusterInvoker create(Class clazz, long timeout, CommonSerializer<?>... fineSerializers) {
        assert clazz != null;
        return create(clazz.getName(), timeout, null, fineSerializers);
    }

    @Override
    public ClusterInvoker create(Object instance, CommonSerializer<?>... fineSerializers) {
        assert instance != null;
        // Uses the runtime class name, so an instance of a subclass yields a client named after
        // the subclass.
        return create(instance.getClass().getName(), DEFAULT_INVOKE_TIMEOUT, instance, fineSerializers);
    }

    @Override
    public ClusterInvoker create(Object instance, long timeout, CommonSerializer<?>... fineSerializers) {
        assert instance != null;
        return create(instance.getClass().getName(), timeout, instance, fineSerializers);
    }

    @Override
    public ClusterInvokerBuilder createInvokerBuilder(Class clazz) {
        // Returns an inner-class builder, which reads this manager's context when build is called.
        return new DefaultClusterInvokerBuilder(clazz);
    }

    private ClusterInvoker create(String name, long timeout, Object instance, CommonSerializer<?>... fineSerializers) {
        // This check runs only when assertions are enabled; otherwise a null array or a null
        // element reaches SerializerSummary.wrap unchanged.
        assert validateSerializers(fineSerializers);
        Serializer serializer = SerializerSummary.wrap(fineSerializers);
        ClusterClient<Invocation, Result> clusterClient = this.getContext().newBuilder(new DefaultInvokerHandler(instance))
                .name(name)
                .requestSerializer(new InvocationSerializer(serializer))
                .responseSerializer(new ResultSerializer(serializer))
                .timeout(timeout)
                .build();

        return new FineClusterInvoker(clusterClient, new BaseInvokerFilter());
    }

    /**
     * Returns false for a null array or any null element; an empty array passes, as with
     * create(clazz, new CommonSerializer[0]).
     */
    private boolean validateSerializers(CommonSerializer<?>... fineSerializers) {
        if (fineSerializers == null) {
            return false;
        }
        for (CommonSerializer fineSerializer : fineSerializers) {
            if (fineSerializer == null) {
                return false;
            }
        }
        return true;
    }


    /**
     * This class is builder.
     *
     */
    class DefaultClusterInvokerBuilder implements ClusterInvokerBuilder {

        private final Class TARGET;
        private final String CLASSNAME;

        private InvokerHandler invokerHandler;
        private InvokerFilter invokerFilter;

        /**
         * Stays 0 unless timeout is called; the default timeout of the create methods is not
         * applied here.
         */
        private long timeout;
        /**
         * Empty by default, so the fallback serializers wrap an empty array unless
         * commonSerializers is called.
         */
        private CommonSerializer[] fineSerializers = new CommonSerializer[0];
        private Serializer<Invocation> invocationSerializer;
        private Serializer<Result> resultSerializer;

        public DefaultClusterInvokerBuilder(Class target) {
            this.TARGET = target;
            this.CLASSNAME = target.getName();
        }

        @Override
        public ClusterInvokerBuilder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        @Override
        public ClusterInvokerBuilder requestSerializer(Serializer<Invocation> invocationSerializer) {
            this.invocationSerializer = invocationSerializer;
            return this;
        }

        @Override
        public ClusterInvokerBuilder responseSerializer(Serializer<Result> resultSerializer) {
            this.resultSerializer = resultSerializer;
            return this;
        }

        @Override
        public ClusterInvoker build() {
            // Each missing component is filled in and stored here, so the defaults are fixed on
            // the first build and reused by later builds from this builder.
            if (invokerHandler == null) {
                invokerHandler = new DefaultInvokerHandler(TARGET);
            }

            if (invokerFilter == null) {
                invokerFilter = new BaseInvokerFilter();
            }

            if (invocationSerializer == null) {
                // Explicit request or response serializers take precedence over commonSerializers;
                // the common ones are wrapped separately for each side.
                invocationSerializer = new InvocationSerializer(SerializerSummary.wrap(fineSerializers));
            }
            if (resultSerializer == null) {
                resultSerializer = new ResultSerializer(SerializerSummary.wrap(fineSerializers));
            }
            ClusterClient<Invocation, Result> clusterClient = getContext().newBuilder(invokerHandler)
                    .name(CLASSNAME)
                    .requestSerializer(invocationSerializer)
                    .responseSerializer(resultSerializer)
                    .timeout(timeout)
                    .build();

            return new FineClusterInvoker(clusterClient, invokerFilter);
        }

        @Override
        public ClusterInvokerBuilder invokerFilter(InvokerFilter invokerFilter) {
            this.invokerFilter = invokerFilter;
            return this;
        }

        @Override
        public ClusterInvokerBuilder invokerHandler(InvokerHandler invokerHandler) {
            this.invokerHandler = invokerHandler;
            return this;
        }

        public ClusterInvokerBuilder commonSerializers(CommonSerializer[] fineSerializers) {
            this.fineSerializers = fineSerializers;
            return this;
        }
    }
}
