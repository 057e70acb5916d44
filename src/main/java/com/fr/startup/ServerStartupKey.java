/*
 * Key for reading Spring scan package paths from the server module.
 */
package com.fr.startup;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;

/**
 * 从 server 模块中读取数据所用的 key
 */
public abstract class ServerStartupKey {
    public static final StableKey<String> SPRING_SCAN_PATH = new BaseStableKey<>();
}
