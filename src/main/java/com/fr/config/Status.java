/*
 * Show/hide enum for use as an integer: result() returns each constant's index, 0 for SHOW and 1
 * for HIDE.
 */
package com.fr.config;

import com.fr.common.annotations.Open;
import com.fr.gen.Transformer;

/**
 * Show/hide status enum.
 */
@Open
public enum Status implements Transformer<Integer> {
    /**
     * Show.
     */
    SHOW(0),
    /**
     * Hide.
     */
    HIDE(1);

    private int index;

    Status(int index) {
        this.index = index;
    }

    @Override
    public Integer result() {
        return index;
    }
}
