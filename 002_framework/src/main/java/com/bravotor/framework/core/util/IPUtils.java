/*
 * Returns this host's address, or the loopback address when the lookup fails.
 */
package com.bravotor.framework.core.util;

import java.net.InetAddress;

/**
 * 本机IP
 */
public class IPUtils {
	public static String getLocalIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}
}
