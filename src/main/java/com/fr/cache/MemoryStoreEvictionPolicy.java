package com.fr.cache;

/**
 * 内存存储满时的淘汰策略
 * LRU drops the element used least recently, FIFO the one put first, LFU the one used least often.
 */
public final class MemoryStoreEvictionPolicy {

    public static final MemoryStoreEvictionPolicy LRU = new MemoryStoreEvictionPolicy("LRU");

    public static final MemoryStoreEvictionPolicy FIFO = new MemoryStoreEvictionPolicy("FIFO");

    public static final MemoryStoreEvictionPolicy LFU = new MemoryStoreEvictionPolicy("LFU");

    private final String name;

    /**
     * Private, so only the three constants exist and == can compare policies.
     */
    private MemoryStoreEvictionPolicy(String name) {
        this.name = name;
    }

    /**
     * 按名字取策略，不区分大小写；不认识的名字为 LRU
     *
     * @param policy 策略名
     * @return 策略
     */
    public static MemoryStoreEvictionPolicy fromString(String policy) {
        // Null, blank and unknown names all give LRU. Case and surrounding spaces are ignored,
        // e.g. " fifo " gives FIFO.
        if (policy != null) {
            String trimmed = policy.trim();
            if (FIFO.name.equalsIgnoreCase(trimmed)) {
                return FIFO;
            }
            if (LFU.name.equalsIgnoreCase(trimmed)) {
                return LFU;
            }
        }
        return LRU;
    }

    @Override
    public String toString() {
        return name;
    }
}
