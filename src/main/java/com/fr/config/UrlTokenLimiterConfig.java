/*
 * Stores two integer limits, named for FTP and Redis tests and each defaulting to 100, as a
 * configuration fetched once from ConfigContext and cached. Getters and setters read and write
 * through Conf holders.
 */
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class UrlTokenLimiterConfig extends DefaultConfiguration {

    private static volatile UrlTokenLimiterConfig instance = null;

    public static UrlTokenLimiterConfig getInstance() {
        // The first call that sees null fetches the instance from ConfigContext; later calls
        // return the cached field.
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(UrlTokenLimiterConfig.class);
        }
        return instance;
    }

    private Conf<Integer> ftpTestTokenlimiter = Holders.simple(100);
    private Conf<Integer> redisTestTokenlimiter = Holders.simple(100);


    public int getFtpTestTokenlimiter() {
        return ftpTestTokenlimiter.get();
    }

    public void setFtpTestTokenlimiter(int ftpTestTokenlimiter) {
        this.ftpTestTokenlimiter.set(ftpTestTokenlimiter);
    }

    public int getRedisTestTokenlimiter() {
        return redisTestTokenlimiter.get();
    }
    public void setRedisTestTokenlimiter(int redisTestTokenlimiter) {
        this.redisTestTokenlimiter.set(redisTestTokenlimiter);
    }



    @Override
    public Object clone() throws CloneNotSupportedException {
        UrlTokenLimiterConfig urlTokenLimiterConfig = (UrlTokenLimiterConfig) super.clone();
        // Each holder is cloned so the copy's setters do not change the original's values.
        urlTokenLimiterConfig.ftpTestTokenlimiter = (Conf<Integer>) ftpTestTokenlimiter.clone();
        urlTokenLimiterConfig.redisTestTokenlimiter = (Conf<Integer>) redisTestTokenlimiter.clone();
        return urlTokenLimiterConfig;
    }
}
