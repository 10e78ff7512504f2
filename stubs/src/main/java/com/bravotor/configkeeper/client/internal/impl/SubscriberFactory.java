/*
 * Stand-in for the config server's client (ConfigKeeper, not served by any package registry).
 * Instead of asking the config server it reads one file per entry: <dir>/<group>/<dataId>, where
 * dir is the system property configkeeper.dir (default: configkeeper under the user's home).
 */
package com.bravotor.configkeeper.client.internal.impl;

import com.bravotor.configkeeper.client.internal.SubscriberRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SubscriberFactory {
	private static final SubscriberRegistry REGISTRY = new SubscriberRegistry() {
		@Override
		public String getConfigure(String dataId, String group, long timeout) {
			String dir = System.getProperty("configkeeper.dir",
					System.getProperty("user.home") + File.separator + "configkeeper");
			File file = new File(new File(dir, group), dataId);
			if (!file.isFile()) {
				return null;
			}
			try {
				return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	};

	public static SubscriberRegistry getSingletonSubscriberRegistry() {
		return REGISTRY;
	}
}
