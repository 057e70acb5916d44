package com.fr.collections.config;

/**
 * 限流配置.
 */
public class RateLimiterConfigure {

}
