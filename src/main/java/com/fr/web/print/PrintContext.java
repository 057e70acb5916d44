/*
 * Carries a print offset array for PrintContextProvider; it stores and returns the same array
 * reference, and stays null until one is set.
 */
package com.fr.web.print;

import com.fr.stable.print.PrintContextProvider;

/**
 * 记录打印的一些上下文
 */
public class PrintContext implements PrintContextProvider {

    private float[] offset;

    public PrintContext() {

    }

    public PrintContext(float[] offset) {
        this.offset = offset;
    }

    @Override
    public float[] getOffset() {
        return offset;
    }

    @Override
    public void setOffset(float[] offset) {
        this.offset = offset;
    }
}
