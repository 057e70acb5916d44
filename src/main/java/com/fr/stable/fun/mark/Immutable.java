package com.fr.stable.fun.mark;

import com.fr.stable.fun.Level;

/**
 * 只能生效一个的插件接口, 有多个时取层级最高的
 */
public interface Immutable extends Level, Layer {
}
