/*
 * Task instance states with Integer codes: WAIT is 1 and STARTED is 2.
 */
package com.bravotor.framework.system.codebook;

/**
 * 任务实例状态
 */
public enum TaskInstStatusEnum {
	/** 等待执行 */
	WAIT(1),
	/** 执行中 */
	STARTED(2);

	private Integer value;

	TaskInstStatusEnum(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
