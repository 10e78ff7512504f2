/*
 * Task status with one constant, VAILD, whose code is 1.
 */
package com.bravotor.framework.system.codebook;

/**
 * 任务状态
 */
public enum TaskStatusEnum {
	/** 有效 */
	VAILD(1);

	private Integer value;

	TaskStatusEnum(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
