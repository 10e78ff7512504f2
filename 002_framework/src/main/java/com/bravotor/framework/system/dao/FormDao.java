/*
 * Declares a paged form search over a parameter map, its total count returned as a String, and a
 * lookup of a form's current version id.
 */
package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

public interface FormDao extends BaseDao{
	/**
     * 表单搜索
     * @param inParam
     * @return
     */
    List<Map> searchForm(Map<String,Object> inParam, int start, int end);

    String searchFormCount(Map<String,Object> inParam);

	String getFormCurrentVerId(String id);
}
