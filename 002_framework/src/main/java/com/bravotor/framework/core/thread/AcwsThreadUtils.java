/*
 * Static thread-pool helpers; addThread reports true for every pool id.
 */
package com.bravotor.framework.core.thread;

public class AcwsThreadUtils {
	public static void startThreadPools() {

	}

	public static boolean addThread(String poolId) {

		return true;
	}
}
