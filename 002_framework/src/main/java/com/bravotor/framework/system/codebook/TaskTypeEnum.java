/*
 * Task kinds with Integer codes: SINGLE is 1 and LOOP is 2.
 */
package com.bravotor.framework.system.codebook;

/**
 * 任务类型
 */
public enum TaskTypeEnum {
	/** 单次任务 */
	SINGLE(1),
	/** 循环任务 */
	LOOP(2);

	private Integer value;

	TaskTypeEnum(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
