/*
 * Unchecked signal, with no message or cause, that a formula needs paged results first.
 */
package com.fr.general;

/**
 * 公式依赖分页计算的结果, 此时还不能计算, 需包装为分页计算对象延后计算
 */
public class PageCalRelationRuntimeException extends RuntimeException {

    public PageCalRelationRuntimeException() {
        super();
    }
}
