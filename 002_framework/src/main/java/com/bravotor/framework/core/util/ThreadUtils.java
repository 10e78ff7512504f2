/*
 * Finds a live thread by ID by scanning the snapshot from Thread.getAllStackTraces, which also
 * collects every thread's stack; a finished or unknown ID gives null.
 */
package com.bravotor.framework.core.util;

/**
 * 线程工具类
 */
public class ThreadUtils {
	/**
	 * 根据线程ID取运行中的线程，没有时返回null
	 */
	public static Thread getThreadById(long threadId) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getId() == threadId) {
				return thread;
			}
		}
		return null;
	}
}
