/*
 * Builds a random version 4 UUID from two ThreadLocalRandom longs, fixes its version and variant
 * bits, and uses java.util.UUID only to produce the text form.
 */
package com.fr.stable.core;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机生成的第4版UUID。
 * 与{@link java.util.UUID#randomUUID()}格式相同，但使用{@link ThreadLocalRandom}生成，
 * 不会在高并发时争用同一个SecureRandom；不适合用作安全相关的令牌。
 */
public final class UUID {

    private final long mostSigBits;
    private final long leastSigBits;

    private UUID(long mostSigBits, long leastSigBits) {
        this.mostSigBits = mostSigBits;
        this.leastSigBits = leastSigBits;
    }

    /**
     * @return 新的随机UUID
     */
    public static UUID randomUUID() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        long most = random.nextLong();
        // After the masks below, 122 of the 128 bits stay random: four hold the version nibble and
        // two hold the variant.
        long least = random.nextLong();
        // 版本号4
        most = (most & 0xffffffffffff0fffL) | 0x0000000000004000L;
        // IETF变体
        least = (least & 0x3fffffffffffffffL) | 0x8000000000000000L;
        return new UUID(most, least);
    }

    /**
     * @return 形如 xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx 的字符串
     */
    @Override
    public String toString() {
        // Delegates to java.util.UUID for formatting, which gives the standard 36-character
        // lowercase hex form.
        return new java.util.UUID(mostSigBits, leastSigBits).toString();
    }
}
