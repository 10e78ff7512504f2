/*
 * Task execution modes, each carrying an Integer code: NOW is 1 and OTHER is 2.
 */
package com.bravotor.framework.system.codebook;

/**
 * 任务执行方式
 */
public enum TaskExecTypeEnum {
	/** 立即执行 */
	NOW(1),
	/** 指定时间执行 */
	OTHER(2);

	private Integer value;

	TaskExecTypeEnum(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
