/*
 * Receives each message read from a queue as an MQBean, for use with the adapter's startRead
 * method.
 */
package com.bravotor.framework.core.mq;

public interface MQReceiveCallback {
	public void onReceive(MQBean message);
}
