/*
 * Plain mutable settings for one thread pool: id, name, thread and error limits, and a runtime
 * counter, set through setters with no checks.
 */
package com.bravotor.framework.core.thread.bean;

public class PoolBean {
	private String poolId="";
	private String poolName="";
	/**
	 * Both limits start null, so unboxing them to int before a setter runs throws
	 * NullPointerException.
	 */
	private Integer maxthread=null;
	private Integer maxError=null;
	
	/**
	 * The counter starts at zero, but its setter accepts any value, null included.
	 */
	private Integer runtimeCount = 0;

	public Integer getRuntimeCount() {
		return runtimeCount;
	}

	public void setRuntimeCount(Integer runtimeCount) {
		this.runtimeCount = runtimeCount;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public Integer getMaxthread() {
		return maxthread;
	}

	public void setMaxthread(Integer maxthread) {
		this.maxthread = maxthread;
	}

	public Integer getMaxError() {
		return maxError;
	}

	public void setMaxError(Integer maxError) {
		this.maxError = maxError;
	}

}
