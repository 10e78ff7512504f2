/*
 * Builds a thread-log query from a request map, fetches matching rows through a log service looked
 * up by name, and returns them in display order. Each row's extension map is merged into the row.
 * Paging is keyed on object ids rather than offsets. A "previous" page bounds results above
 * firstObjId, and a "next" page bounds them below lastObjId. Rows of a "previous" page are
 * reversed before they are returned, and the page size and log type are passed to the service
 * alongside the query.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.soa.ScfAdapter;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.system.service.AcwsThreadAbstractManagerService;
import com.bravotor.framework.system.service.AcwsThreadLogManagerService;
import com.bravotor.logmanage.codebook.ContentLogMapKeyEnum;
import com.bravotor.scf.logmanage.dto.ThreadLogDto;
import com.bravotor.scf.logmanage.service.ScfTyydLogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("acwsThreadLogManagerService")
public class AcwsThreadLogManagerServiceImpl extends AcwsThreadAbstractManagerService implements AcwsThreadLogManagerService{
	@Override
	public List<HashMap<String,Object>> getThreadLogList(HashMap<String,Object> params){
		ScfTyydLogService scfTyydLogService = (ScfTyydLogService)ScfAdapter.getInstance("scfTyydLogService");
		//params query task_Cd, create_date, task_class, task_status,curPos-lastObject_id,pagetype
		ThreadLogDto logDto = new ThreadLogDto();
		String pageType = MapUtils.getString(params, "pageType","");
		// A blank or "search" page type sets no object-id bound, so the query starts from the
		// first page; any other unrecognised value also sets none.
		if(StringUtils.isNotBlank(pageType)&&!StringUtils.equals(pageType,"search")) {
			if(StringUtils.equals("previous", pageType)) {
				logDto.setGtObjId(MapUtils.getString(params, "firstObjId"));
			}else if(StringUtils.equals("next", pageType)) {
				logDto.setLtObjId(MapUtils.getString(params, "lastObjId"));
			}
		} 
		String taskCd = MapUtils.getString(params, "TASK_CD", "");
		String startCreateTime = MapUtils.getString(params, "startCreateTime","");
		String endCreateTime = MapUtils.getString(params, "endCreateTime","");
		String taskClass = MapUtils.getString(params, "TASK_CLASS", "");
		String status = MapUtils.getString(params, "STATUS", "");
		String businessId = MapUtils.getString(params, "BUSINESS_ID", "");
		if(StringUtils.isNotBlank(taskCd)) {
			logDto.setTaskCd(taskCd);
		}
		if(StringUtils.isNotBlank(startCreateTime)) {
			// The nine-zero suffix turns a day value into its first instant, and the 235959999
			// suffix below gives its last millisecond, so both end days are included in full.
			logDto.setStartCreateTime(startCreateTime+"000000000");
		}
		if(StringUtils.isNotBlank(endCreateTime)) {
			logDto.setEndCreateTime(endCreateTime+"235959999");
		}
		if(StringUtils.isNotBlank(taskClass)) {
			logDto.setTaskClass(taskClass);
		}
		if(StringUtils.isNotBlank(status)) {
			logDto.setStatus(status);
		}
		if(StringUtils.isNotBlank(businessId)) {
			logDto.setBusinessId(businessId);
		}
		// The page size becomes the row limit, and logType chooses which logs the service
		// searches.
		logDto.setLimit(MapUtils.getInteger(params, "pageSize"));
		List<HashMap<String,Object>> retList = scfTyydLogService.findThreadLogs(logDto, MapUtils.getIntValue(params,"logType"));
		List<HashMap<String,Object>> orderedList = new ArrayList<HashMap<String,Object>>();
		if(retList!=null&&retList.size()>0) {
			// For a previous page the rows are walked from last to first: rows A, B, C from the
			// service come back as C, B, A.
			if(StringUtils.equals("previous", pageType)) {
				for(int i=retList.size()-1;i>-1;i--) {
					HashMap<String,Object> hashMap = retList.get(i);
					// The EXT entry is cast to a map, so any other type stored there fails here
					// with a ClassCastException.
					setReason(hashMap, (Map<String, Object>)MapUtils.getObject(hashMap, ContentLogMapKeyEnum.EXT.getKey()));
					orderedList.add(hashMap);
				}
			}else {
				for(HashMap<String,Object> hashMap:retList) {
					setReason(hashMap, (Map<String, Object>)MapUtils.getObject(hashMap, ContentLogMapKeyEnum.EXT.getKey()));
					orderedList.add(hashMap);
				}
			}
		}
		return orderedList;
	}
	/**
	 * Copies every key of ext into the row through safeAddToMap; a null or empty ext leaves the
	 * row unchanged.
	 */
	private void setReason(HashMap<String,Object> hashMap,Map<String,Object> ext) {
		if(ext!=null&&ext.size()>0) {
			for(String key:ext.keySet()) {
				MapUtils.safeAddToMap(hashMap, key, MapUtils.getObject(ext, key));
			}
		}
	}
}
