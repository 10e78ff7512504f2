package com.bravotor.example.thread;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.thread.AcwsThreadTask;
import com.bravotor.framework.thread.ThreadTaskEventParams;
import com.bravotor.framework.thread.ThreadTaskParams;

import org.springframework.stereotype.Component;

/**
 * A scheduled task as an application writes it: a Spring bean implementing AcwsThreadTask, named in
 * WFO_THREAD_TASK.TASK_CLASS ("exampleLogTask"). It writes its business id and params to the log; it serves
 * loop tasks (run by cron) and single tasks (added with AcwsThreadTaskUtils.addTaskInst) alike.
 */
@Component("exampleLogTask")
public class ExampleLogTask implements AcwsThreadTask {
	private static final Logger logger = LoggerFactory.getLogger(ExampleLogTask.class);

	@Override
	public void doTask(ThreadTaskParams taskInfo) throws BusinessException {
		logger.info("task " + taskInfo.getTaskCd() + ", business id " + taskInfo.getBusinessId() + ", params "
				+ taskInfo.getParams());
	}

	@Override
	public void onTaskStarted(ThreadTaskParams taskInfo) throws BusinessException {
	}

	@Override
	public void onTaskCompletedSucceeded(ThreadTaskEventParams event) throws BusinessException {
	}

	@Override
	public void onTaskCompletedFailed(ThreadTaskEventParams event) throws BusinessException {
		logger.error("task " + event.getTaskCd() + ", business id " + event.getBusinessId() + " failed: "
				+ event.getErrMsg());
	}
}
