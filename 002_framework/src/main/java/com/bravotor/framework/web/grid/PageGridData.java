/*
 * Map holding a grid result: setPageData renders the list into grid XML under ROWS using the
 * request's paged grid settings, and adds TOTAL from the count callback only when those settings
 * ask for a count and a callback is given.
 */
package com.bravotor.framework.web.grid;

import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.ajax.GridSettings;
import com.bravotor.framework.core.util.WebUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.MapUtils;

public class PageGridData extends HashMap<String, Object> {
	private static final long serialVersionUID = 3799836094243317513L;

	/**
	 * 设置分页数据
	 * @param inputData
	 * @param data
	 * @param pPageCount  用来查询总数的接口
	 */
	public void setPageData(AjaxParams inputData, @SuppressWarnings("rawtypes") List data, IPageCount pPageCount){
		GridSettings gs = inputData.getPagedGridSettings();
		String gridXml = WebUtil.toGridXml(data, gs);
		MapUtils.safeAddToMap(this, "ROWS", gridXml);
		if (gs.isNeedCount() && pPageCount != null) {
			int totalRec = pPageCount.getPageCount();
			MapUtils.safeAddToMap(this, "TOTAL", totalRec);
		}
	}
}
