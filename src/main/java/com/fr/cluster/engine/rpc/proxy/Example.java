/*
 * Builds an RPC proxy around the TargetImpl singleton and calls both Target methods through that
 * proxy.
 */
package com.fr.cluster.engine.rpc.proxy;

class Example {


    public static void main(String[] args) {
        Target t1 = FineRPCProxyFactory.getInstance().build(TargetImpl.getInstance());
        t1.increase(1, 2);
        t1.printAndGetVal();
    }
}
