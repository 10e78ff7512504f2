/*
 * Stand-in for the config server client's text helper (ConfigKeeper, not served by any package
 * registry): only the members ACWS calls.
 */
package com.bravotor.configkeeper.utils;

public class StringUtils {
	/** true when the text has a character other than whitespace */
	public static boolean hasText(String text) {
		return text != null && !text.trim().isEmpty();
	}
}
