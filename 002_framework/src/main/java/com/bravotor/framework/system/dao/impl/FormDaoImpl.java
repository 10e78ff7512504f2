package com.bravotor.framework.system.dao.impl;

import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.FormDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Repository;

@Repository
public class FormDaoImpl extends BaseDaoImpl implements FormDao {

    public String getTableName() {
        return "WFO_FORM";
    }

    public String getDataSourceId() {
        return "dsAcwsH2";
    }

    /**
     * 表单搜索
     * @param inParam
     * @return
     */
    public List<Map> searchForm(Map<String,Object> inParam, int start, int end){
        DBUtils dbUtils = new DBUtils(this);
        return dbUtils.selectPage("searchform", inParam, String.valueOf(start),String.valueOf(end));
    }

    public String searchFormCount(Map<String,Object> inParam){
        DBUtils dbUtils = new DBUtils(this);
        return (String)dbUtils.selectOne("searchformcount", inParam);        
    }

    public String getFormCurrentVerId(String id) {
        DBUtils dbUtils = new DBUtils(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("WFO_FORM_ID", id);
        Map<String, Object> form = (Map<String, Object>)dbUtils.selectOne("getFormById", params);    
        
        return MapUtils.getString(form, "CURRENT_VER_ID");
    }
}
