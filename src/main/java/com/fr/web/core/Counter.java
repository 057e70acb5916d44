package com.fr.web.core;

/**
 * 访问计数, 由AccessContext为请求、会话请求和执行请求各持有一个
 */
public class Counter {
}
