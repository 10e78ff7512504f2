/*
 * Stand-in for the log platform's record keys (not served by any package registry): only the
 * members ACWS calls.
 */
package com.bravotor.logmanage.codebook;

public enum ContentLogMapKeyEnum {
	/** the record's id, ordered by time */
	OBJ_ID("OBJ_ID"),
	/** the record's extra values */
	EXT("EXT");

	private String key;

	ContentLogMapKeyEnum(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
