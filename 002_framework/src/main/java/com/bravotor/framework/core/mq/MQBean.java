/*
 * Serializable holder for a message body of any type; serializing it fails unless the body is
 * serializable too.
 */
package com.bravotor.framework.core.mq;

import java.io.Serializable;

/**
 * MQ收到的消息
 */
public class MQBean implements Serializable {
	private static final long serialVersionUID = -4125383530567468154L;

	private Object body;

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}
}
