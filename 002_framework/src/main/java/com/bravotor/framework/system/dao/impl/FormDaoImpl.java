/*
 * Repository for the WFO_FORM table on the dsAcwsH2 data source. Each method creates a new DBUtils
 * bound to this DAO and runs a named statement, passing either the form id or the caller's map.
 * getFormCurrentVerId and getRecordById both run getFormById; the first reduces the row to its
 * CURRENT_VER_ID.
 */
package com.bravotor.framework.system.dao.impl;

import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.FormDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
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
        // The int bounds are passed as text, so start 0 and end 10 reach selectPage as "0" and
        // "10".
        return dbUtils.selectPage("searchform", inParam, String.valueOf(start),String.valueOf(end));
    }

    public String searchFormCount(Map<String,Object> inParam){
        DBUtils dbUtils = new DBUtils(this);
        return dbUtils.selectOne("searchformcount", inParam);        
    }

    public String getFormCurrentVerId(String id) {
        DBUtils dbUtils = new DBUtils(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("WFO_FORM_ID", id);
        Map<String, Object> form = dbUtils.selectOne("getFormById", params);    
        
        // MapUtils.getString returns null when the row is null or has no such key, so an unknown
        // form id yields null.
        return MapUtils.getString(form, "CURRENT_VER_ID");
    }

    /** 表单记录(H2上用映射语句，与FormVerDaoImpl相同) */
    @Override
    public Map<String, Object> getRecordById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        DBUtils dbUtils = new DBUtils(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("WFO_FORM_ID", id);
        return dbUtils.selectOne("getFormById", params);
    }

    /** 保存表单：WFO_FORM_ID已存在则更新所给字段，否则新增 */
    @Override
    public int saveOrUpdate(Map<String, Object> params) {
        // Null or empty input returns 0 without running the statement.
        if (params == null || params.size() == 0) {
            return 0;
        }
        DBUtils dbUtils = new DBUtils(this);
        return dbUtils.update("saveOrUpdate", params);
    }

    @Override
    public int deleteById(String id) {
        if (StringUtils.isBlank(id)) {
            return 0;
        }
        DBUtils dbUtils = new DBUtils(this);
        // Here the id is set through addParamter on the DBUtils instead of a parameter map.
        dbUtils.addParamter("WFO_FORM_ID", id);
        return dbUtils.delete("deleteById");
    }
}
