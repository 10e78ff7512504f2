/*
 * Serves thread log records to a grid through a POST-only AJAX endpoint under /framework/thread.
 * The handler passes the request parameters to AcwsThreadLogManagerService and renders the
 * returned rows as grid XML using the request's gridSettings. It also puts the object ids of the
 * first and last rows and the row count into the response map.
 */
package com.bravotor.framework.system.controller;

import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.controller.BaseController;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.WebUtil;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.service.AcwsThreadLogManagerService;
import com.bravotor.logmanage.codebook.ContentLogMapKeyEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/framework/thread")
public class ThreadLogManagerController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(ThreadLogManagerController.class);

	@Resource
	private AcwsThreadLogManagerService acwsThreadLogManagerService;

	/**
	 * 取得线程日志
	 * 
	 * @param inputData
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getThreadLogList.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doGetThreadLogList(@AjaxParam AjaxParams inputData, HttpServletRequest request)
			throws Exception {
		logger.debug("getThreadLogList Start");

		List<HashMap<String, Object>> list = acwsThreadLogManagerService.getThreadLogList(inputData.getParams());
		HashMap<String, Object> outputData = new HashMap<String, Object>();

		// Boundary ids are added only when rows exist, so an empty result produces no firstObjId
		// or lastObjId entries. When a single row is returned, the first and last ids are the same
		// value.
		if (list.size() > 0) {
			String firstObjId = MapUtils.getString(list.get(0), ContentLogMapKeyEnum.OBJ_ID.getKey());
			String lastObjId = MapUtils.getString(list.get(list.size() - 1), ContentLogMapKeyEnum.OBJ_ID.getKey());

			MapUtils.safeAddToMap(outputData, "firstObjId", firstObjId);
			MapUtils.safeAddToMap(outputData, "lastObjId", lastObjId);
		}

		// The grid settings come from the parameter named gridSettings rather than from paged
		// settings, and the rendered XML is stored in the response as a string.
		String dataList = WebUtil.toGridXml(list, inputData.getGridSettings("gridSettings"));
		MapUtils.safeAddToMap(outputData, "dataList", dataList);
		// The count is the size of the full returned list, which is the same list that was
		// rendered into dataList.
		MapUtils.safeAddToMap(outputData, "dataListSize", list.size());

		logger.debug("getThreadLogList End");

		return outputData;
	}

}
