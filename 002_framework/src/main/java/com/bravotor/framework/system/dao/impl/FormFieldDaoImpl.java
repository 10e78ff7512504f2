/*
 * Implements the form field status lookups as a Spring repository: each method rejects blank
 * arguments, builds a parameter map, and runs a named select through a DBUtils created from this
 * DAO.
 */
package com.bravotor.framework.system.dao.impl;

import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.FormFieldDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class FormFieldDaoImpl  extends BaseDaoImpl implements FormFieldDao {

	public String getTableName() {
		return "WFO_FORM_FIELD";
	}

	public String getDataSourceId() {
		return "dsAcwsH2";
	}

    /**
     * 获取整个表单的字段显示配置情况列表
     */
    @Override
    public List<Map> getFormFieldStatusList(String verId, String statusCd) {
        // A blank or null version id or status code returns null rather than an empty list, so
        // callers must null-check the result.
        if (StringUtils.isBlank(verId) || StringUtils.isBlank(statusCd) ) {
            return null;
        }
        DBUtils dbUtils = new DBUtils(this);
        Map<String, Object> params = new HashMap<String, Object>();
        // These map keys must match the parameter names used by the getFormFieldStatusList
        // statement.
        params.put("WFO_FORM_VER_ID", verId);
        params.put("WFO_FORM_STATUS_CD",statusCd);
        return dbUtils.select("getFormFieldStatusList", params);
    }

    @Override
    public List<Map> getFormFieldStatusList2(String fieldId, String statusCd) {
        if (StringUtils.isBlank(fieldId) || StringUtils.isBlank(statusCd) ) {
            return null;
        }
        DBUtils dbUtils = new DBUtils(this);
        Map<String, Object> params = new HashMap<String, Object>();
        // Filters by parent field id instead of version id; a blank argument again yields null.
        params.put("PARENT_FIELD_ID", fieldId);
        params.put("WFO_FORM_STATUS_CD",statusCd);
        return dbUtils.select("getFormFieldStatusList2", params);
    }
}
