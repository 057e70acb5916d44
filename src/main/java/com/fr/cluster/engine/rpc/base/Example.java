/*
 * Runs a demo that obtains the shared invoker factory and builds an invoker for Target with no
 * extra serializers. It calls Target's static methods a, b and c on every cluster node and prints
 * each node's result and exception for the call to b.
 */
package com.fr.cluster.engine.rpc.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.cluster.rpc.base.ClusterInvokerFactory;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;
import com.fr.serialization.CommonSerializer;

import java.util.Iterator;
import java.util.Map;

/**
 * Example of ClusterInvoker
 */
/*package*/ class Example {

    public static void main(String[] args) throws InterruptedException {

        ClusterInvokerFactory factory = ClusterInvokerManager.getInstance();
        ClusterInvoker invoker = factory.create(Target.class, new CommonSerializer[0]);

        invoker.invokeAll(Invocation.create(Target.class, "a"));

        // The Class array selects the one-String overload of b, and the string after it is that
        // argument.
        Map<ClusterNode, Result> test = invoker.invokeAll(Invocation.create(Target.class, "b", new Class[]{String.class}, "Jordan"));
        Iterator<Map.Entry<ClusterNode, Result>> iterator = test.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ClusterNode, Result> next = iterator.next();
            System.out.println(next.getKey() + " invoked,result : "
                    + next.getValue().get() + "  "
                    + "onError : " + next.getValue().getException());
        }

        invoker.invokeAll(Invocation.create(Target.class, "c"));
    }

}
