/*
 * Base class giving empty start, success and failure hooks, so a subclass need implement only
 * doTask to be runnable by AcwsThreadCallable.
 */
package com.bravotor.framework.thread;

import com.bravotor.framework.core.BusinessException;

abstract public class AcwsThreadLoopTask implements AcwsThreadTask {
	@Override
	public void onTaskStarted(ThreadTaskParams taskInfo) throws BusinessException {
	}
	@Override
	public void onTaskCompletedSucceeded(ThreadTaskEventParams event) throws BusinessException {
	}
	@Override
	public void onTaskCompletedFailed(ThreadTaskEventParams event) throws BusinessException {
	}
}
