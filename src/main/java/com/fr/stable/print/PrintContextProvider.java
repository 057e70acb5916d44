package com.fr.stable.print;

/**
 * 打印的上下文
 */
public interface PrintContextProvider {

    /**
     * @return 打印偏移量，没有设置时为null
     */
    float[] getOffset();

    /**
     * @param offset 打印偏移量
     */
    void setOffset(float[] offset);
}
