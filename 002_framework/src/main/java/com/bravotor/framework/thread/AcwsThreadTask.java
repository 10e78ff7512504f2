/*
 * Contract for pooled tasks: AcwsThreadCallable calls onTaskStarted, doTask and
 * onTaskCompletedSucceeded in one new transaction, and onTaskCompletedFailed after any of them
 * throws.
 */
package com.bravotor.framework.thread;

import com.bravotor.framework.core.BusinessException;

public interface AcwsThreadTask {
	public void doTask(ThreadTaskParams taskInfo) throws BusinessException;
	public void onTaskStarted(ThreadTaskParams taskInfo) throws BusinessException;
	public void onTaskCompletedSucceeded(ThreadTaskEventParams event) throws BusinessException;
	public void onTaskCompletedFailed(ThreadTaskEventParams event) throws BusinessException;
}
