/*
 * Converts a BufferedImage into a flat array of width*height*4 bytes, one R, G, B, A group per
 * pixel in row order.
 */
package com.fr.stable.image.output;

import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;

public class FRImageFactory {

	/**
	 * 把图片像素转成RGBA顺序的字节数组
	 */
	public static byte[] create(BufferedImage image) throws IOException {
		// Width and height of -1 grab the whole image, and true forces default ARGB int pixels.
		PixelGrabber pixelG = new PixelGrabber(image, 0, 0, -1, -1, true);

		try {
			pixelG.grabPixels();
		} catch (InterruptedException e) {
			throw new java.io.IOException(
					"Java.awt.image was interrupted. Waiting for pixels");
		}

		if ((pixelG.getStatus() & ImageObserver.ABORT) != 0) {
			throw new java.io.IOException(
					"Java.awt.image fetch aborted or errored");
		}

		int width = pixelG.getWidth();
		int height = pixelG.getHeight();
		int pixels[] = (int[]) pixelG.getPixels();

		int i = 0;
		int size = height * width;
		int pix = 0;
		byte[] pixelData = new byte[size*4];

		for (i = 0; i < size; i++) {
			// Each ARGB int is reordered, so 0x80FF0000 yields FF, 00, 00, 80, with alpha moved
			// last.
			pixelData[pix++] = (byte) ((pixels[i] >> 16) & 0xff);
			pixelData[pix++] = (byte) ((pixels[i] >> 8) & 0xff);
			pixelData[pix++] = (byte) ((pixels[i]) & 0xff);
			pixelData[pix++] = (byte) ((pixels[i] >> 24) & 0xff);
		}
		return pixelData;
	}
}
