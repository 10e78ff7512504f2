/*
 * Parses properties-format text into a Properties object, returning null instead of throwing when
 * loading fails.
 */
package com.bravotor.tfswrapper.client;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class Utils {

	/**
	 * 配置中心的文本(properties格式)转为Properties，格式不正确时为null
	 */
	public static Properties toProperties(String text) {
		Properties props = new Properties();
		try {
			// Properties.load throws IllegalArgumentException on a malformed backslash-u escape,
			// which the catch turns into null.
			props.load(new StringReader(text));
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
		return props;
	}
}
