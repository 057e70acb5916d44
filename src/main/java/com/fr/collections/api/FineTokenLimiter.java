/*
 * Token limiter configured with a token count and a time to live. isInit reports whether it is
 * configured, and resetTokenNumber takes only a count.
 */
package com.fr.collections.api;

import java.util.concurrent.TimeUnit;

/**
 * 限制 Api 请求数量
 */
public interface FineTokenLimiter extends FineCollectionObject{

    double acquire();

    boolean tryAcquire();

    void setLimiter(int limitNum, long timeToLive, TimeUnit timeUnit);


    void resetLimiter(int limitNum, long timeToLive, TimeUnit timeUnit);


    void resetTokenNumber(int limitNum);


    boolean isInit();
}
