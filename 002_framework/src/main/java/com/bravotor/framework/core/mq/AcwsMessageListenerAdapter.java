/*
 * Thin subclass of Spring AMQP's MessageListenerAdapter: the converter turns each incoming message
 * into an object that is passed to the delegate's default listener method, handleMessage.
 */
package com.bravotor.framework.core.mq;

import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;
import org.springframework.amqp.support.converter.MessageConverter;

/**
 * MQ消息监听：转换后的消息交给delegate的handleMessage方法
 */
public class AcwsMessageListenerAdapter extends MessageListenerAdapter {
	public AcwsMessageListenerAdapter(Object delegate, MessageConverter messageConverter) {
		super(delegate, messageConverter);
	}
}
