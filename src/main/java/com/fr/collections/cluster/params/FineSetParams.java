package com.fr.collections.cluster.params;

/**
 * SET 命令的参数
 * The same names as the Redis options, so the parameters can be handed to the client as they
 * are: ex (seconds), px (milliseconds), nx (only if absent), xx (only if present).
 */
public class FineSetParams extends AbstractFineCollectionParams {

    private static final String XX = "xx";
    private static final String NX = "nx";
    private static final String PX = "px";
    private static final String EX = "ex";

    public FineSetParams() {

    }

    public static FineSetParams setParams() {
        return new FineSetParams();
    }

    /**
     * 过期时间，秒
     */
    public FineSetParams ex(int secondsToExpire) {
        addParam(EX, secondsToExpire);
        return this;
    }

    /**
     * 过期时间，毫秒
     */
    public FineSetParams px(long millisecondsToExpire) {
        addParam(PX, millisecondsToExpire);
        return this;
    }

    /**
     * 键不存在时才设置
     */
    public FineSetParams nx() {
        addParam(NX);
        return this;
    }

    /**
     * 键存在时才设置
     */
    public FineSetParams xx() {
        addParam(XX);
        return this;
    }
}
