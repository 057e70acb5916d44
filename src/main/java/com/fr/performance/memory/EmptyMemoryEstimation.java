/*
 * Memory estimator that always answers zero. It never reads the image, so even a null argument
 * gives 0.
 */
package com.fr.performance.memory;

import java.awt.image.BufferedImage;

public class EmptyMemoryEstimation implements BaseMemoryEstimation {
    private static EmptyMemoryEstimation ourInstance = new EmptyMemoryEstimation();

    public static EmptyMemoryEstimation getInstance() {
        return ourInstance;
    }

    private EmptyMemoryEstimation() {
    }

    @Override
    public long estimateImageMemory(BufferedImage image) {
        return 0;
    }
}
