/*
 * Stand-in for the log platform's task log query (not served by any package registry): only the
 * members ACWS calls and the stand-in service reads.
 */
package com.bravotor.scf.logmanage.dto;

import java.io.Serializable;

public class ThreadLogDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String gtObjId;
	private String ltObjId;
	private String taskCd;
	private String taskClass;
	private String status;
	private String businessId;
	/** yyyyMMddHHmmssSSS */
	private String startCreateTime;
	/** yyyyMMddHHmmssSSS */
	private String endCreateTime;
	private Integer limit;

	public String getGtObjId() {
		return gtObjId;
	}
	public void setGtObjId(String gtObjId) {
		this.gtObjId = gtObjId;
	}
	public String getLtObjId() {
		return ltObjId;
	}
	public void setLtObjId(String ltObjId) {
		this.ltObjId = ltObjId;
	}
	public String getTaskCd() {
		return taskCd;
	}
	public void setTaskCd(String taskCd) {
		this.taskCd = taskCd;
	}
	public String getTaskClass() {
		return taskClass;
	}
	public void setTaskClass(String taskClass) {
		this.taskClass = taskClass;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public String getStartCreateTime() {
		return startCreateTime;
	}
	public void setStartCreateTime(String startCreateTime) {
		this.startCreateTime = startCreateTime;
	}
	public String getEndCreateTime() {
		return endCreateTime;
	}
	public void setEndCreateTime(String endCreateTime) {
		this.endCreateTime = endCreateTime;
	}
	public Integer getLimit() {
		return limit;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
}
