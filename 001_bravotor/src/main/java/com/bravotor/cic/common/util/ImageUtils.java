/*
 * Reads the pixel width and height of the first image in a byte array, using the first ImageIO
 * reader that recognises the data; unknown formats raise IllegalArgumentException and I/O failures
 * become an unchecked RuntimeException.
 */
package com.bravotor.cic.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * 图片工具类
 */
public class ImageUtils {

	/**
	 * 图片的宽和高(只读图片头)
	 * @param bytes 图片内容
	 * @return {宽, 高}
	 */
	public static int[] getImageWH(byte[] bytes) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				throw new IllegalArgumentException("不是可识别的图片格式");
			}
			// Only the first matching reader is tried, and dispose in the finally block frees it
			// whether or not the size lookup throws.
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new int[] { reader.getWidth(0), reader.getHeight(0) };
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
