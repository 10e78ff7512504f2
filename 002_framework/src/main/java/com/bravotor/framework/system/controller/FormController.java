/*
 * Exposes form management as AJAX endpoints under /framework. Each handler reads parameters from
 * its AjaxParams argument, delegates to FormService, and returns a map that is written as the
 * response body. Search passes paged grid settings to the service query and converts the PageData
 * result into grid data. Save and delete turn the service's boolean result into a success/msg map
 * through operateMessage, while lookup and form initialization return the service's map directly.
 */
package com.bravotor.framework.system.controller;

import com.bravotor.framework.core.PageData;
import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.ajax.GridSettings;
import com.bravotor.framework.core.controller.BaseController;
import com.bravotor.framework.system.service.FormService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 表单的Controller
 *
 */
@Controller
@RequestMapping("/framework")
public class FormController extends BaseController {

	@Resource
	private FormService formService;

	/**
	 * 分页查询表单
	 * 
	 * @param _inputData
	 * @return
	 */
	@RequestMapping("/searchform.ajax")
	@ResponseBody
	public Map<String, Object> doSearchPagedFormList(@AjaxParam AjaxParams _inputData) {

		// The same GridSettings instance is passed to both the service query and toGridData, so
		// the query and the grid conversion see identical paging settings.
		GridSettings gs = _inputData.getPagedGridSettings();

		PageData formList = formService.searchForm(_inputData.getParams(), gs);

		return formList.toGridData(gs);
	}

	/**
	 * 保存表单
	 * 
	 * @param _inputData
	 * @return
	 */
	@RequestMapping("/saveform.ajax")
	@ResponseBody
	public Map<String, Object> doSaveForm(@AjaxParam AjaxParams _inputData) {

		boolean ret = formService.saveForm(_inputData.getParams());
		return operateMessage(ret, "\u4fdd\u5b58\u6210\u529f\uff01", "\u4fdd\u5b58\u5931\u8d25\uff01");
	}

	/**
	 * 删除表单
	 * 
	 * @param _inputData
	 * @return
	 */
	@RequestMapping("/deleteform.ajax")
	@ResponseBody
	public Map<String, Object> doDeleteForm(@AjaxParam AjaxParams _inputData) {

		// Only the id parameter is forwarded to the service; any other request parameters are
		// ignored.
		boolean ret = formService.deleteForm(_inputData.getParamString("id"));
		return operateMessage(ret, "\u5220\u9664\u6210\u529f\uff01", "\u5220\u9664\u5931\u8d25\uff01");
	}

	/**
	 * 获取单个表单信息
	 * 
	 * @param _inputData
	 * @return
	 */
	@RequestMapping("/getformbyid.ajax")
	@ResponseBody
	public Map<String, Object> doGetFormById(@AjaxParam AjaxParams _inputData) {

		return formService.getFormById(_inputData.getParamString("id"));
	}

	/**
	 * 获取表单对象集合
	 * 
	 * @param _inputData
	 * @return
	 */
	@RequestMapping("/form.ajax")
	@ResponseBody
	public Map<String, Object> doForm(@AjaxParam AjaxParams _inputData) {
		String formId = _inputData.getParamString("FORMID");
		String statusCd = _inputData.getParamString("STATUSCD");
		// Both FORMID and STATUSCD must be non-blank. If either is missing, empty or
		// whitespace-only, the service is not called and the handler returns null.
		if (StringUtils.isBlank(formId) || StringUtils.isBlank(statusCd)) {
			return null;
		}
		return formService.initForm(formId, statusCd);
	}

	/**
	 * Builds the response map for save and delete, with success holding the boolean and msg
	 * holding the chosen text. A blank supplied message falls back to a generic default; for
	 * example, isSuccess false with msgFailed "" yields the generic failure text.
	 */
	private Map<String, Object> operateMessage(boolean isSuccess, String msgSuccess, String msgFailed) {
		String msg = "";
		if (isSuccess) {
			msg = StringUtils.defaultIfBlank(msgSuccess, "\u64cd\u4f5c\u6210\u529f\uff01");
		} else {
			msg = StringUtils.defaultIfBlank(msgFailed, "\u64cd\u4f5c\u5931\u8d25\uff01");
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("success", isSuccess);
		map.put("msg", msg);
		return map;
	}

}
