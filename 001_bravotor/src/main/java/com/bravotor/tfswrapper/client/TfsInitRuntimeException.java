/*
 * Unchecked exception that carries only a message, so throwing it needs no throws clause.
 */
package com.bravotor.tfswrapper.client;

/**
 * Tfs客户端初始化失败
 */
public class TfsInitRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TfsInitRuntimeException(String message) {
		super(message);
	}
}
