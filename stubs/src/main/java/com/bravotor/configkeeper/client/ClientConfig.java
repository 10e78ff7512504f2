/*
 * Stand-in for the config server's client settings (ConfigKeeper, not served by any package
 * registry): only the members ACWS calls.
 */
package com.bravotor.configkeeper.client;

public class ClientConfig {
	/** milliseconds to wait for a configuration value */
	public static long getGetConfigTimeout() {
		return 3000L;
	}
}
