package com.fr.performance.memory;

import java.awt.image.BufferedImage;

/**
 * 内存估算
 */
public interface BaseMemoryEstimation {

    /**
     * 估算图片占用的内存
     *
     * @param image 图片
     * @return 字节数
     */
    long estimateImageMemory(BufferedImage image);
}
