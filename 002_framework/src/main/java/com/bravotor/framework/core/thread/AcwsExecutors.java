/*
 * Builds fixed-size thread pools whose waiting-task queue can be capped.
 */
package com.bravotor.framework.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AcwsExecutors {
	public static ExecutorService newFixedThreadPool(int nThreads, int maxWaitThreads) {
		// LinkedBlockingQueue rejects a capacity below one, so zero or negative is taken to mean
		// an unbounded queue.
		if(maxWaitThreads<=0){
			maxWaitThreads = Integer.MAX_VALUE;
		}
		return new ThreadPoolExecutor(nThreads, nThreads,
				0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(maxWaitThreads));
	}
	
	
}
