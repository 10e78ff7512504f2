/*
 * Stand-in for the config server's client (ConfigKeeper, not served by any package registry):
 * only the members ACWS calls.
 */
package com.bravotor.configkeeper.client.internal;

public interface SubscriberRegistry {
	/** the configuration text of dataId in group, or null when there is none */
	String getConfigure(String dataId, String group, long timeout);
}
