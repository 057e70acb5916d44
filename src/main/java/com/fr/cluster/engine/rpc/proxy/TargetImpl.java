/*
 * Singleton sample target that keeps a running total. increase adds both arguments, so increase(1,
 * 2) raises total by 3, and printAndGetVal prints the total and returns it.
 */
package com.fr.cluster.engine.rpc.proxy;

class TargetImpl implements Target {
    private static final Target INSTANCE = new TargetImpl();

    private TargetImpl() {
    }

    public static Target getInstance() {
        return INSTANCE;
    }

    private int total = 0;

    @Override
    public void increase(int i, int b) {
        this.total += i;
        this.total += b;
    }

    @Override
    public int printAndGetVal() {
        System.out.println(total);
        return total;
    }
}
