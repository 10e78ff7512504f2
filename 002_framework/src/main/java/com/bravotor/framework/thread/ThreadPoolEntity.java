/*
 * Mutable bean describing one thread pool's settings: ID, name, code and maximum thread count.
 * Every field is a nullable wrapper that starts as null, and the setters store values without
 * checks, so a missing or non-positive maximum is left for the consumer to handle.
 */
package com.bravotor.framework.thread;

/**
 * 功能：线程池的配置
 */
public class ThreadPoolEntity {
	private Long poolId = null;	// 线程池ID
	private String poolName = null;	// 线程池名称
	private String pollCd = null;	// 线程池编码
	private Integer maxCount = null;	// 最大线程数

	public Long getPoolId() {
		return poolId;
	}
	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}
	public String getPoolName() {
		return poolName;
	}
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	public String getPollCd() {
		return pollCd;
	}
	public void setPollCd(String pollCd) {
		this.pollCd = pollCd;
	}
	public Integer getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}
}
