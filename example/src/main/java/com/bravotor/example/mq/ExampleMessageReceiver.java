package com.bravotor.example.mq;

import com.bravotor.framework.core.mq.MQBean;
import com.bravotor.framework.core.mq.MQReceiveCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The caller's MQ receiver (MQUtils.getInstance().startRead(queue, receiver)): keeps the bodies of the
 * messages read, in the order they came.
 */
public class ExampleMessageReceiver implements MQReceiveCallback {
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

	@Override
	public void onReceive(MQBean message) {
		received.add(message.getBody());
	}

	/** the next body read, waiting up to the given seconds; null if none came */
	public Object next(int seconds) throws InterruptedException {
		return received.poll(seconds, TimeUnit.SECONDS);
	}
}
