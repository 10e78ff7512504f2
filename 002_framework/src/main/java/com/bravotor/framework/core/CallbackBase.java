/*
 * Abstract callback: a subclass implements onExcuted, and the holder of the callback calls
 * doExcute with its params, which are forwarded with the object given to the constructor (null
 * from the no-argument constructor).
 */
package com.bravotor.framework.core;

/**
 * 回调基类：调用方执行后通过doExcute通知子类的onExcuted
 */
public abstract class CallbackBase {
	private Object inout;

	public CallbackBase() {
	}

	/**
	 * @param inout 调用方的对象，回调时原样传回
	 */
	public CallbackBase(Object inout) {
		this.inout = inout;
	}

	public void doExcute(Object params) {
		onExcuted(inout, params);
	}

	public abstract void onExcuted(Object inout, Object params);
}
