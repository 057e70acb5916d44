package com.fr.retry;

/**
 * Tests an input; equals is Object's contract restated, not an extra method to implement.
 */
public interface Predicate<T> {

    /**
     * 返回bool值
     * @param input
     * @return
     */
    boolean apply(T input);

    boolean equals(Object obj);
}
