/*
 * Holds two values that are set once and may each be null, compared by value: equals and hashCode
 * both treat null as an ordinary member.
 */
package com.fr.stable.collections.combination;

import java.io.Serializable;

/**
 * 两个值的组合
 *
 * @param <F> 第一个值的类型
 * @param <S> 第二个值的类型
 */
public class Pair<F, S> implements Serializable {

    private static final long serialVersionUID = 2357311813744460327L;

    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, and type parameters are erased, so two pairs with
        // equal members compare equal whatever their declared types.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return (first == null ? other.first == null : first.equals(other.first))
                && (second == null ? other.second == null : second.equals(other.second));
    }

    @Override
    public int hashCode() {
        int result = first == null ? 0 : first.hashCode();
        // Pair("a", null) gives 31 * "a".hashCode() + 0 = 31 * 97 = 3007.
        return 31 * result + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
