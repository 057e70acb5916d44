/*
 * Writes a BufferedImage to an output stream under file name fn; write failures surface as
 * IOException.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public interface ImageOutputProcessor extends Immutable {
    public final static String MARK_STRING = "ImageOutputProcessor";

    public final static int CURRENT_LEVEL = 1;

    void writeImage(BufferedImage image, String fn, OutputStream os) throws IOException;
}
