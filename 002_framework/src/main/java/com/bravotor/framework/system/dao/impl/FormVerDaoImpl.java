/*
 * Repository for the WFO_FORM_VER table on the dsAcwsH2 data source. Its one lookup runs the
 * getRecordById statement with the version id through a DBUtils bound to this DAO.
 */
package com.bravotor.framework.system.dao.impl;

import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.FormVerDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class FormVerDaoImpl extends BaseDaoImpl implements FormVerDao {

	public String getTableName() {
		return "WFO_FORM_VER";
	}

	public String getDataSourceId() {
		return "dsAcwsH2";
	}

    /**
     * 获取表单版本信息
     * @param id:表单版本ID   
     * @return 返回表单版本记录Map
     */
	@Override
	public Map<String, Object> getRecordById(String id) {
		// A blank id returns null without querying.
		if(StringUtils.isBlank(id)){
			return null;
		}
        DBUtils dbUtils = new DBUtils(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("WFO_FORM_VER_ID", id);
        return dbUtils.selectOne("getRecordById", params);
	}	
}
