/*
 * Sample interface through which the example proxy is called.
 */
package com.fr.cluster.engine.rpc.proxy;

interface Target {

    void increase(int i, int b);

    int printAndGetVal();
}
