package com.bravotor.framework.core.mq;

import org.springframework.amqp.support.converter.SimpleMessageConverter;

/**
 * MQ消息转换：字符串、字节数组和可序列化对象
 */
public class AcwsMessageConverter extends SimpleMessageConverter {
}
