/*
 * Names shared by the log cache: the cache folder under the temp directory, a macOS file skipped
 * when listing, and the JSON object and array delimiters.
 */
package com.fr.intelli.record.substitute;

public abstract class LogCacheConstants {
    public static final String CACHE_PATH = "log_cache";//缓存路径
    public static final String IGNORE_FILE_IN_MACOS = ".DS_Store";//忽略Mac中的.DS_Store文件
    public static final String OBJECT_SIGN_HEAD = "{";
    public static final String OBJECT_SIGN_TAIL = "}";
    public static final String LIST_SIGN_HEAD = "[";
    public static final String LIST_SIGN_TAIL = "]";
}
