/*
 * Holds one page of rows and a total count, filled through setters and then turned into a grid
 * response map.
 */
package com.bravotor.framework.core;

import com.bravotor.framework.core.ajax.GridSettings;
import com.bravotor.framework.core.util.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页查询结果：当前页数据和总数
 */
public class PageData {
	private int count;
	@SuppressWarnings("rawtypes")
	private List dataList;

	public void setCount(int count) {
		this.count = count;
	}

	@SuppressWarnings("rawtypes")
	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	/**
	 * 转为表格数据：ROWS为表格XML，需要总数时加TOTAL
	 */
	public Map<String, Object> toGridData(GridSettings gridSettings) {
		// ROWS is always put, even when dataList was never set and is null; TOTAL appears only if
		// the grid settings ask for a count, and is 0 when setCount was never called.
		Map<String, Object> gridData = new HashMap<String, Object>();
		gridData.put("ROWS", WebUtil.toGridXml(dataList, gridSettings));
		if (gridSettings.isNeedCount()) {
			gridData.put("TOTAL", count);
		}
		return gridData;
	}
}
