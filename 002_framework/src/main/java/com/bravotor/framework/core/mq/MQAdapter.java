/*
 * Declares the contract for a message-queue client: a caller can start reading from a named queue
 * with a callback, or send an object to a named queue.
 */
package com.bravotor.framework.core.mq;

public interface MQAdapter {
	void startRead(String queueName,MQReceiveCallback callback);
	
	void send(String queueName,Object message);
}
