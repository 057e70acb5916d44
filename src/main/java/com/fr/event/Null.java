/*
 * Marker type for events without a parameter; other classes cannot create an instance.
 */
package com.fr.event;

import java.io.Serializable;

/**
 * 表示事件没有参数，{@code Event<Null>}触发时参数总是null。
 */
public final class Null implements Serializable {

    private static final long serialVersionUID = 7335402011766716399L;

    private Null() {
    }
}
