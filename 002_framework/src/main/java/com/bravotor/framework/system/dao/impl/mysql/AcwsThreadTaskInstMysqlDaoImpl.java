/*
 * Queries, updates and deletes task instance rows for WFO_THREAD_TASK_INST through named
 * statements run by a DBUtils bound to this DAO. Parameters reach the statements either as a
 * separate map passed with the call or added to the DBUtils itself. The fixed-argument lookups use
 * Commons Collections safeAddToMap, which stores a null argument as an empty string. The filter
 * method copies only keys that hold a value. selectByTaskIdAndStatus and selectTaskInfosByParams
 * share the selectByParams statement with different keys.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.AcwsThreadTaskInstDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>
 *     任务实例表相关实现类
 * </p>
 *
 */
@AcwsComponentMysql("acwsThreadTaskInstDao")
public class AcwsThreadTaskInstMysqlDaoImpl extends BaseDaoImpl implements AcwsThreadTaskInstDao {

    @Override
    public String getTableName() {
        return "WFO_THREAD_TASK_INST";
    }

    @Override
    public Map<String, Object> selectByBusinessIdAndTaskId(String businessId, Long taskId) {
        
        DBUtils dbUtil = new DBUtils(this);
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        // Neither argument is checked, so a null businessId or taskId still runs the query, with
        // an empty string under its key.
        MapUtils.safeAddToMap(sqlParams, "BUSINESS_ID", businessId);
        MapUtils.safeAddToMap(sqlParams, "TASK_ID", taskId);
        return dbUtil.selectOne("selectByBusinessIdAndTaskId", sqlParams);
        
    }

    @Override
    public List<Map<String, Object>> selectByTaskIdAndStatus(Long taskId, Integer status) {
        
        DBUtils dbUtil = new DBUtils(this);
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        // Reuses selectByParams with only STATUS and TASK_ID set; the other filter keys that
        // statement may read stay absent.
        MapUtils.safeAddToMap(sqlParams, "STATUS", status);
        MapUtils.safeAddToMap(sqlParams, "TASK_ID", taskId);
        return dbUtil.select("selectByParams", sqlParams);
        
    }

    @Override
    public Integer delInstTaskIdNotExists() {
        
        DBUtils dbUtil = new DBUtils(this);
        // Runs with no parameters: the statement alone picks the rows, and the deleted-row count
        // is returned.
        return dbUtil.delete("delInstTaskIdNotExists");
        
    }

    @Override
    public List<Map<String, Object>> selectTaskInfosByParams(Map<String, Object> params) {
        
        DBUtils dbUtil = new DBUtils(this);
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        // Copies only these five keys, each only when it has a value: STATUS must convert to an
        // Integer and text keys must be non-blank. For example, {STATUS: 1, IP: " "} yields just
        // STATUS=1. EXP_DATE is copied as the raw object, with no type check.
        if (MapUtils.getInteger(params, "STATUS") != null) {
            MapUtils.safeAddToMap(sqlParams, "STATUS", MapUtils.getInteger(params, "STATUS"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "BUSINESS_ID"))) {
            MapUtils.safeAddToMap(sqlParams, "BUSINESS_ID", MapUtils.getString(params, "BUSINESS_ID"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "TASK_CD"))) {
            MapUtils.safeAddToMap(sqlParams, "TASK_CD", MapUtils.getString(params, "TASK_CD"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "IP"))) {
            MapUtils.safeAddToMap(sqlParams, "IP", MapUtils.getString(params, "IP"));
        }
        if (MapUtils.getObject(params, "EXP_DATE") != null) {
            MapUtils.safeAddToMap(sqlParams, "EXP_DATE", MapUtils.getObject(params, "EXP_DATE"));
        }
        
        return dbUtil.select("selectByParams", sqlParams);
        
    }

    @Override
    public List<Map<String, Object>> selectThreadTaskInstList(Map<String, Object> params) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        // Non-blank text filters and a non-null STATUS are added to the DBUtils, and the caller's
        // map is also passed to select below as its parameters.
        if (StringUtils.isNotBlank(MapUtils.getString(params, "TASK_CD"))) {
            dbUtil.addParamter("TASK_CD", MapUtils.getString(params, "TASK_CD"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "TASK_NAME"))) {
            dbUtil.addParamter("TASK_NAME", MapUtils.getString(params, "TASK_NAME"));
        }
        
        if (StringUtils.isNotBlank(MapUtils.getString(params, "TASK_CLASS"))) {
            dbUtil.addParamter("TASK_CLASS", MapUtils.getString(params, "TASK_CLASS"));
        }
 
        // getLong with a null default gives null for a missing or non-numeric STATUS, so only a
        // usable number is added.
        if (MapUtils.getLong(params, "STATUS", null) != null) {
            dbUtil.addParamter("STATUS", MapUtils.getLong(params, "STATUS"));
        }
        
        return dbUtil.select("selectThreadTaskInstList", params);
        
    }

    @Override
    public List<Map<String, Object>> selectExecTaskLists(String startRow, String endRow) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        // Paged by row bounds given as strings and passed unchanged to selectPage.
        return dbUtil.selectPage("selectExecTaskLists", startRow, endRow);
        
    }

    @Override
    public Integer updateExecTaskInst(Map<String, Object> params) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        // The map goes to the statement unchecked, so it must carry every key the statement needs.
        return dbUtil.update("updateExecTaskInst", params);
        
    }

    @Override
    public Integer countInstByPoolId(Map<String, Object> params) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        // Returns the single count value from the statement; the params map is passed on without
        // validation.
        return dbUtil.selectOne("countInstByPoolId", params);
        
    }

}
