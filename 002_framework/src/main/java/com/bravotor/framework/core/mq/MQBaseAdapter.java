/*
 * Gives concrete queue adapters shared state and helpers on top of the adapter contract: a queue
 * name, a configuration adapter and an error-message formatter. Both reading and sending are left
 * to subclasses.
 */
package com.bravotor.framework.core.mq;

import com.bravotor.framework.core.config.ConfigAdapter;

public abstract class MQBaseAdapter implements MQAdapter {
	/**
	 * These string keys are public constants for subclasses and callers to use; nothing in this
	 * class reads them.
	 */
	public static final String KEY_HOST = "host";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_VHOST = "vhost";
	public static final String KEY_QUEUENAME = "queuename";
	private String configpath = "";
	/**
	 * Starts as the empty string, not null, so getQueuename returns a non-null value until a
	 * setter call changes it.
	 */
	private String queuename = "";
	private ConfigAdapter configAdapter;

	public String getConfigpath() {
		return configpath;
	}

	public String getQueuename() {
		return queuename;
	}

	public void setQueuename(String queuename) {
		this.queuename = queuename;
	}
	/**
	 * Joins a code, the exception's simple class name and its message; for example, "E01" with an
	 * IOException whose message is "timeout" yields "E01:IOException=timeout", and a null message
	 * appears as "null".
	 */
	protected String getErrMsg(String cd, Throwable e) {
		return cd + ":" + e.getClass().getSimpleName() + "=" + e.getMessage();
	}
	public ConfigAdapter getConfigAdapter() {
		return configAdapter;
	}
	public void setConfigAdapter(ConfigAdapter configAdapter) {
		this.configAdapter = configAdapter;
	}
}
