/*
 * Gives each thread its own copy of a shared Format, because date and number formats hold mutable
 * parse state. Copies are cached per thread in a map keyed by an equal Format. Text formats and
 * null skip the cache.
 */
package com.fr.base;

import java.text.Format;
import java.util.HashMap;
import java.util.Map;

/**
 * 格式仓库: 为每个线程保存格式的副本.
 * 日期与数字格式不是线程安全的, 样式共用的格式通过这里取得本线程的副本再使用.
 */
public class FormatRepository {

    private static final int MAX_CACHED = 256;

    private static final FormatRepository INSTANCE = new FormatRepository();

    private final ThreadLocal<Map<Format, Format>> localFormats = new ThreadLocal<Map<Format, Format>>() {
        @Override
        protected Map<Format, Format> initialValue() {
            return new HashMap<Format, Format>();
        }
    };

    private FormatRepository() {
    }

    public static FormatRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 本线程使用的格式副本; 文本格式无状态, 直接返回
     *
     * @param format 格式
     * @return 与format相同的本线程格式
     */
    public Format getLocalFormat(Format format) {
        if (format == null || format instanceof TextFormat) {
            return format;
        }
        Map<Format, Format> map = localFormats.get();
        Format local = map.get(format);
        if (local == null) {
            // Clearing the whole map once it holds 256 entries bounds memory per thread. After
            // that, copies are simply cloned again on demand.
            if (map.size() >= MAX_CACHED) {
                map.clear();
            }
            local = (Format) format.clone();
            // The key is a separate clone, so later changes to the caller's format object cannot
            // alter a key already stored in the map.
            map.put((Format) format.clone(), local);
        }
        return local;
    }
}
