/*
 * Runs one task instance on a pool thread and reports the outcome as a map. call() first asks the
 * task manager service to update the instance to STARTED. Only on a count of 1 does it load the
 * instance's event parameters, look up the task bean named by its task class and hand both to
 * execTask. execTask runs the task's start, work and success hooks inside a fresh transaction and
 * rethrows any failure. call() then records that failure on the event and passes it to the failure
 * hook before post-processing the task.
 */
package com.bravotor.framework.thread;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.jdbc.datasource.MultiDataSourceTransactionManager;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.IPUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.codebook.TaskInstStatusEnum;
import com.bravotor.framework.system.service.AcwsThreadTaskManagerService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class AcwsThreadCallable implements Callable<Map<String, Object>>{
	public static Logger logger = LoggerFactory.getLogger(AcwsThreadCallable.class);
	
	private Long taskInstId = null;
	private Long taskId = null;
	private String businessId = null;
	private String taskName = null;
	private String updateDate = null;
	
	public AcwsThreadCallable(Long taskInstId, Long taskId, String taskName, String businessId, String updateDate) {
		this.taskInstId = taskInstId;
		this.taskId = taskId;
		this.businessId = businessId;
		this.taskName = taskName;
		this.updateDate = updateDate;
	}

	public Map<String, Object> call() throws Exception {
		Map<String, Object> retMap = new HashMap<String, Object>();
		// The result map starts with SUCC false, so every early exit, including a failed claim or
		// any exception, reports failure; only a completed execTask flips it to true.
		MapUtils.safeAddToMap(retMap, "SUCC", false);
		MapUtils.safeAddToMap(retMap, "TASK_INST_ID", getTaskInstId());
		MapUtils.safeAddToMap(retMap, "TASK_ID", getTaskId());
		MapUtils.safeAddToMap(retMap, "BUSINESS_ID", getBusinessId());
		
		AcwsThreadTaskManagerService taskManagerService = null;
		try {
			taskManagerService = (AcwsThreadTaskManagerService) ApplicationContextHelper.getBean("acwsThreadTaskManagerService");
			// Passes the local IP, the STARTED and WAIT statuses and the update date given to the
			// constructor; a result other than exactly 1 skips execution and post-processing,
			// leaving SUCC false.
			Integer updRet = taskManagerService.updateExecTaskInst(getTaskInstId(), IPUtils.getLocalIP(), 
					TaskInstStatusEnum.STARTED.getValue(), null, 0L, 
					TaskInstStatusEnum.WAIT.getValue(), getUpdateDate());
			if (updRet == 1) { // 更新任务状态成功
				logger.info("执行的任务实例ID=" + getTaskInstId());
				
				ThreadTaskEventParams event = taskManagerService.getThreadParams(getTaskInstId());
				// The task class string is used as a bean name, so the task must be registered in
				// the application context under that name.
				AcwsThreadTask task = (AcwsThreadTask) ApplicationContextHelper.getBean(event.getTaskClass());
				try {
					this.execTask(task, event);
					MapUtils.safeAddToMap(retMap, "SUCC", true);
					
				} catch (Exception e) {
					e.printStackTrace();
					AcwsThreadCallable.logger.error(e.getMessage());
					
					// The full stack trace is captured as text and stored as the event's error
					// message before the failure hook runs. Because execTask wraps failures, this
					// is the wrapper's trace, with the original cause present only as message
					// text.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					e.printStackTrace(new PrintStream(baos));
					event.setErrMsg(baos.toString());
					task.onTaskCompletedFailed(event);
					
					AcwsScheduledTaskManager.outputSysLog(this.getBusinessId(), getTaskName(), "任务实例执行失败", 
							AcwsScheduledTaskManager.getLogExtMap(baos.toString(), "3", 
									event.getTaskCd(), event.getTaskClass()));
				} finally {
					// Runs after success or failure, including when the failure hook itself
					// throws, but only once the claim above returned 1.
					taskManagerService.threadTaskPostProcessAfter(getTaskId(), this.getBusinessId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AcwsThreadCallable.logger.error(e.getMessage());
		}
		
		return retMap;
	}

	public void execTask(AcwsThreadTask task, ThreadTaskEventParams event) throws Exception{
		MultiDataSourceTransactionManager transactionManager = (MultiDataSourceTransactionManager) ApplicationContextHelper.getBean("acwsTransactionManager");
		
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setName("com.bravotor.framework.thread.AcwsThreadCallable.execTask");
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		// REQUIRES_NEW gives the task its own transaction, suspending any surrounding one, so the
		// three hooks commit or roll back together.
		TransactionStatus status = transactionManager.getTransaction(def);
		
		AcwsScheduledTaskManager.outputSysLog(this.getBusinessId(), getTaskName(), "开始执行任务实例", 
				AcwsScheduledTaskManager.getLogExtMap(null, "1", event.getTaskCd(), event.getTaskClass()));
		try {
			task.onTaskStarted(event);
			task.doTask(event);
			task.onTaskCompletedSucceeded(event);
			
			AcwsScheduledTaskManager.outputSysLog(this.getBusinessId(), getTaskName(), "任务实例执行成功", 
					AcwsScheduledTaskManager.getLogExtMap(null, "2", event.getTaskCd(), event.getTaskClass()));
			
			transactionManager.commit(status);
		} catch (Exception e) {
			e.printStackTrace();
			transactionManager.rollback(status);
			AcwsThreadCallable.logger.error(e.getMessage());
			
			throw new BusinessException("任务实例执行失败，错误信息：" + e.getMessage());
		}
	}
	
	public Long getTaskInstId() {
		return taskInstId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setTaskInstId(Long taskInstId) {
		this.taskInstId = taskInstId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getUpdateDate() {
		return updateDate;
	}
}
