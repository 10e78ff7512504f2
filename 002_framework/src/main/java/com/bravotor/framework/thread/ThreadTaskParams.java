/*
 * Serializable bean carrying the execution parameters of one task instance in a pool: pool and
 * task identifiers, the business ID, the next run time, the task class and a string parameter map.
 * ThreadTaskEventParams is passed wherever this type is expected, so it extends this class and
 * inherits these fields.
 */
package com.bravotor.framework.thread;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 功能：线程池中任务实例的执行参数
 */
public class ThreadTaskParams implements Serializable {
	/**
	 * Fixed so serialized instances stay readable as long as field changes remain compatible.
	 */
	private static final long serialVersionUID = 3263523402555201134L;
	
	private Long poolId = null;	// 线程池ID
	private String poolCd = null;	// 线程池编码
	private Long taskId = null; // 任务ID
	private String taskCd = null;	// 任务编码
	private Integer poolSize = null;	// 线程池大小
	private String businessId = null;	// 业务ID
	private Date nextTime = null;	// 任务执行下次时间
	/**
	 * AcwsThreadCallable looks up the task to run by this value as a bean name in the application
	 * context.
	 */
	private String taskClass = null;
	
	private Map<String, String> params = null;
	
	public Long getPoolId() {
		return poolId;
	}
	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}
	public String getPoolCd() {
		return poolCd;
	}
	public void setPoolCd(String poolCd) {
		this.poolCd = poolCd;
	}
	public Long getTaskId() {
		return taskId;
	}
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	public String getTaskCd() {
		return taskCd;
	}
	public void setTaskCd(String taskCd) {
		this.taskCd = taskCd;
	}
	public Integer getPoolSize() {
		return poolSize;
	}
	public void setPoolSize(Integer poolSize) {
		this.poolSize = poolSize;
	}
	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public Date getNextTime() {
		return nextTime;
	}
	public void setNextTime(Date nextTime) {
		this.nextTime = nextTime;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	public String getTaskClass() {
		return taskClass;
	}
	public void setTaskClass(String taskClass) {
		this.taskClass = taskClass;
	}
}
