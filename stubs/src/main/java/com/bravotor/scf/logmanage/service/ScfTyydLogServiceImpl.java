/*
 * Stand-in for the log platform's query service (an SCF service that no package registry serves):
 * answers the task log query from the records TyydLogUtils.syslog keeps in this JVM.
 */
package com.bravotor.scf.logmanage.service;

import com.bravotor.common.util.TyydLogUtils;
import com.bravotor.logmanage.codebook.ContentLogMapKeyEnum;
import com.bravotor.scf.logmanage.dto.ThreadLogDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScfTyydLogServiceImpl implements ScfTyydLogService {

	/**
	 * task log records matching the query (log type when not 0, task code, task class, status, business id =
	 * the record's user id, create time range), at most limit of them. Paged by OBJ_ID: ltObjId gives the
	 * older records, newest first; gtObjId the newer records nearest to it first (oldest first); neither:
	 * the newest first.
	 */
	@Override
	public List<HashMap<String, Object>> findThreadLogs(ThreadLogDto dto, int logType) {
		List<HashMap<String, Object>> records = TyydLogUtils.getRecords();
		List<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
		boolean newer = dto.getGtObjId() != null;
		for (int i = 0; i < records.size(); i++) {
			if (dto.getLimit() != null && dto.getLimit() > 0 && found.size() >= dto.getLimit()) {
				break;
			}
			HashMap<String, Object> record = records.get(newer ? i : records.size() - 1 - i);
			if (matches(record, dto, logType)) {
				found.add(new HashMap<String, Object>(record));
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private boolean matches(Map<String, Object> record, ThreadLogDto dto, int logType) {
		String objId = (String) record.get(ContentLogMapKeyEnum.OBJ_ID.getKey());
		Map<String, String> ext = (Map<String, String>) record.get(ContentLogMapKeyEnum.EXT.getKey());
		String createTime = (String) record.get("CREATE_TIME");
		return (logType == 0 || Integer.valueOf(logType).equals(record.get("LOG_TYPE")))
				&& (dto.getGtObjId() == null || objId.compareTo(dto.getGtObjId()) > 0)
				&& (dto.getLtObjId() == null || objId.compareTo(dto.getLtObjId()) < 0)
				&& (dto.getTaskCd() == null || dto.getTaskCd().equals(ext.get("TASK_CD")))
				&& (dto.getTaskClass() == null || dto.getTaskClass().equals(ext.get("TASK_CLASS")))
				&& (dto.getStatus() == null || dto.getStatus().equals(ext.get("STATUS")))
				&& (dto.getBusinessId() == null || dto.getBusinessId().equals(record.get("USER_ID")))
				&& (dto.getStartCreateTime() == null || createTime.compareTo(dto.getStartCreateTime()) >= 0)
				&& (dto.getEndCreateTime() == null || createTime.compareTo(dto.getEndCreateTime()) <= 0);
	}
}
