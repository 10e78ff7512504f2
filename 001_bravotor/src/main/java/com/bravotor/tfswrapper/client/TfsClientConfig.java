/*
 * Builds a TFS client configuration from a Properties object in one call and then exposes it
 * read-only through getters. String settings are copied as given, the cluster index is cut to one
 * character and the three numeric settings are parsed, so each field holds a value or null when
 * its key is missing.
 */
package com.bravotor.tfswrapper.client;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * 配置中心中的Tfs配置(properties格式)，键名同属性名：
 * masterIp, tfsClusterIndex, accessLocalAddress, accessDomainAddress, timeout, maxCacheItemCount,
 * maxCacheTime, autoScaleImgResolutions (WIDTHxHEIGHT[.suffix],...)；未配置的项为null
 */
public class TfsClientConfig {
	private String masterIp;
	private Character tfsClusterIndex;
	private String accessLocalAddress;
	private String accessDomainAddress;
	private Integer timeout;
	private Integer maxCacheItemCount;
	private Integer maxCacheTime;
	private String autoScaleImgResolutions;

	public static TfsClientConfig toConfig(Properties props) {
		TfsClientConfig config = new TfsClientConfig();
		config.masterIp = props.getProperty("masterIp");
		// trimToNull turns an absent or blank value into null; otherwise only the first character
		// is kept, so " B1 " becomes 'B'.
		String index = StringUtils.trimToNull(props.getProperty("tfsClusterIndex"));
		config.tfsClusterIndex = index == null ? null : index.charAt(0);
		config.accessLocalAddress = props.getProperty("accessLocalAddress");
		config.accessDomainAddress = props.getProperty("accessDomainAddress");
		// A present but non-numeric value such as "30s" throws NumberFormatException out of
		// toConfig rather than leaving the field null.
		config.timeout = toInteger(props.getProperty("timeout"));
		config.maxCacheItemCount = toInteger(props.getProperty("maxCacheItemCount"));
		config.maxCacheTime = toInteger(props.getProperty("maxCacheTime"));
		config.autoScaleImgResolutions = props.getProperty("autoScaleImgResolutions");
		return config;
	}

	/**
	 * Blank or missing text gives null; otherwise surrounding spaces are trimmed first, so " 30 "
	 * parses to 30.
	 */
	private static Integer toInteger(String value) {
		return StringUtils.isBlank(value) ? null : Integer.valueOf(value.trim());
	}

	public String getMasterIp() {
		return masterIp;
	}

	public Character getTfsClusterIndex() {
		return tfsClusterIndex;
	}

	public String getAccessLocalAddress() {
		return accessLocalAddress;
	}

	public String getAccessDomainAddress() {
		return accessDomainAddress;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public Integer getMaxCacheItemCount() {
		return maxCacheItemCount;
	}

	public Integer getMaxCacheTime() {
		return maxCacheTime;
	}

	public String getAutoScaleImgResolutions() {
		return autoScaleImgResolutions;
	}
}
