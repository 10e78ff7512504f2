/*
 * Unchecked business error carrying a code; the message-only constructor keeps the code ERR-0000.
 */
package com.bravotor.framework.core;

/**
 * 业务异常：携带异常码的非受检异常
 */
public class BusinessException extends RuntimeException {
	private static final long serialVersionUID = -3385212815787371620L;

	private String code = "ERR-0000";

	public BusinessException(String msg) {
		super(msg);
	}

	/**
	 * @param code 异常码
	 * @param msg 异常信息
	 * @param writableStackTrace 是否记录堆栈
	 */
	public BusinessException(String code, String msg, boolean writableStackTrace) {
		// No cause and suppression enabled; with writableStackTrace false the stack trace is not
		// filled in, which skips the cost of capturing it.
		super(msg, null, true, writableStackTrace);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
