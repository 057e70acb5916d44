/*
 * Builds a sort argument list as raw byte arrays, each fluent call appending Jedis keyword tokens
 * and their operands and returning this for chaining. Call order is argument order, e.g.
 * by("w_*").limit(0, 5).alpha() yields BY, w_*, LIMIT, 0, 5, ALPHA.
 */
package com.fr.collections.cluster.params;

import com.fr.third.redis.clients.jedis.Protocol.Keyword;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * @description: 排序参数
 */
public class FineSortingParams {

    private List<byte[]> params = new ArrayList<byte[]>();

    public FineSortingParams by(final String pattern) {
        return by(SafeEncoder.encode(pattern));
    }

    public FineSortingParams by(final byte[] pattern) {
        params.add(Keyword.BY.raw);
        params.add(pattern);
        return this;
    }

    /**
     * Emits BY followed by NOSORT, the NOSORT keyword taking the place of a pattern.
     */
    public FineSortingParams nosort() {
        params.add(Keyword.BY.raw);
        params.add(Keyword.NOSORT.raw);
        return this;
    }


    /**
     * Read-only view backed by the live list, so later builder calls show through it.
     */
    public Collection<byte[]> getParams() {
        return Collections.unmodifiableCollection(params);
    }

    public FineSortingParams desc() {
        params.add(Keyword.DESC.raw);
        return this;
    }

    public FineSortingParams asc() {
        params.add(Keyword.ASC.raw);
        return this;
    }

    /**
     * Start and count are written as their decimal strings, so limit(10, 20) appends LIMIT, 10,
     * 20.
     */
    public FineSortingParams limit(final int start, final int count) {
        params.add(Keyword.LIMIT.raw);
        params.add(SafeEncoder.encode(String.valueOf(start)));
        params.add(SafeEncoder.encode(String.valueOf(count)));
        return this;
    }

    public FineSortingParams alpha() {
        params.add(Keyword.ALPHA.raw);
        return this;
    }

    /**
     * Adds one GET token per pattern; an empty varargs call adds nothing.
     */
    public FineSortingParams get(final String... patterns) {
        for (final String pattern : patterns) {
            params.add(Keyword.GET.raw);
            params.add(SafeEncoder.encode(pattern));
        }
        return this;
    }

    public FineSortingParams get(final byte[]... patterns) {
        for (final byte[] pattern : patterns) {
            params.add(Keyword.GET.raw);
            params.add(pattern);
        }
        return this;
    }

}
