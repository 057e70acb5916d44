/*
 * Subclasses the bar and space width module type so this package can use it directly; it adds
 * nothing.
 */
package com.fr.code;

/**
 * 条码的一个模块: 依次交替的条与空的宽度(以最窄的条为单位)
 */
public class Module extends com.fr.code.bar.Module {

    public Module(int[] bars) {
        super(bars);
    }
}
