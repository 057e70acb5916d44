/*
 * Gathers shared convertor instances that turn raw Redis replies into Java values. As interface
 * fields they are public, static and final, so each is one object shared by all users. Classes
 * that implement the interface can name them unqualified.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.cluster.redis.convertor.BooleanMoreThanZeroReplayConvertor;
import com.fr.collections.cluster.redis.convertor.BooleanReplayConvertor;
import com.fr.collections.cluster.redis.convertor.IntegerReplayConvertor;
import com.fr.collections.cluster.redis.convertor.LongReplayConvertor;
import com.fr.collections.cluster.redis.convertor.StringIntegerConvertor;
import com.fr.collections.cluster.redis.convertor.TrueReplayConvertor;

/**
 * Redis 命令返回值的常用转换
 */
public interface RedisCommandsResultCovert {

    /**
     * 1 或 "OK" 为 true
     */
    Convertor<Boolean> BOOLEAN_CONVERTOR = new BooleanReplayConvertor();

    /**
     * Reads numeric replies as int; availablePermits uses it on its Lua script's reply.
     */
    Convertor<Integer> INT_CONVERTOR = new IntegerReplayConvertor();

    Convertor<Long> LONG_CONVERTOR = new LongReplayConvertor();

    /**
     * 大于 0 为 true
     */
    Convertor<Boolean> MORE_THAN_ZERO = new BooleanMoreThanZeroReplayConvertor();

    /**
     * RPUSH 总是成功
     */
    Convertor<Boolean> RPUSH_BOOLEAN = new TrueReplayConvertor();

    /**
     * 字节形式的整数文本
     */
    Convertor<Integer> STRING_INTEGER_CONVERTOR = new StringIntegerConvertor();
}
