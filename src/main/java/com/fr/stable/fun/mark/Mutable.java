package com.fr.stable.fun.mark;

import com.fr.stable.fun.Level;
import com.fr.stable.fun.Provider;

/**
 * 可以同时存在多个的插件接口, 由插件管理按名字收集成集合
 */
public interface Mutable extends Level, Provider {
}
