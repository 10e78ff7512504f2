/*
 * Runs an insert keyed by business id and task id, and a select keyed by business id and task
 * code, both against WFO_TASK_PARAMS_HIS through a DBUtils bound to this DAO.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.AcwsThreadTaskParamsHisDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 *     任务参数历史表操作
 * </p>
 *
 */
@AcwsComponentMysql("acwsThreadTaskParamsHisDao")
public class AcwsThreadTaskParamsHisMysqlDaoImpl extends BaseDaoImpl implements AcwsThreadTaskParamsHisDao {
    
    @Override
    public String getTableName() {
        return "WFO_TASK_PARAMS_HIS";
    }

    @Override
    public int insertIntoFromRunParams(Long taskId, String businessId) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        
        // safeAddToMap puts an empty string in place of a null argument, so nulls are not rejected
        // and still reach the insert.
        MapUtils.safeAddToMap(sqlParams, "BUSINESS_ID", businessId);
        MapUtils.safeAddToMap(sqlParams, "TASK_ID", taskId);
        
        return dbUtil.insert("insertIntoFromRunParams",sqlParams);
        
    }

    @Override
    public List<Map<String, Object>> selectParamsByBusinessIdAndTaskId(String businessId, String taskCd) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        Map<String,Object> sqlParams = new HashMap<String,Object>();
        
        MapUtils.safeAddToMap(sqlParams, "BUSINESS_ID", businessId);
        // The lookup takes a task code rather than the task id used by the insert, so reading rows
        // back needs the task's code, not its id.
        MapUtils.safeAddToMap(sqlParams, "TASK_CD", taskCd);
        
        return dbUtil.select("selectParamsByBusinessIdAndTaskId",sqlParams);
        
    }

}
