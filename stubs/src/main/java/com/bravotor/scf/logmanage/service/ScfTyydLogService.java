/*
 * Stand-in for the log platform's query service (an SCF service that no package registry
 * serves): only the members ACWS calls.
 */
package com.bravotor.scf.logmanage.service;

import com.bravotor.scf.logmanage.dto.ThreadLogDto;

import java.util.HashMap;
import java.util.List;

public interface ScfTyydLogService {
	/** task log records matching the query, newest first */
	List<HashMap<String, Object>> findThreadLogs(ThreadLogDto dto, int logType);
}
