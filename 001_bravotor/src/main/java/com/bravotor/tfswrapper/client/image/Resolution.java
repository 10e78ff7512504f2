/*
 * Mutable bean for an image width, height and optional suffix; unset sizes stay 0 and the suffix
 * stays null.
 */
package com.bravotor.tfswrapper.client.image;

/**
 * 图片分辨率：宽x高，可带后缀
 */
public class Resolution {
	private int width;
	private int height;
	private String suffix;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
