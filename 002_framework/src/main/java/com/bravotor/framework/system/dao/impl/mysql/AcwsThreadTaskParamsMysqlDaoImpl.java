/*
 * Reads and deletes task parameter rows in WFO_TASK_PARAMS for the MySQL backend, registered as
 * acwsThreadTaskParamsDao. Lookups go by business id and task code through an explicit map.
 * Deletions either narrow by an optional task id and business id or take no arguments at all.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.AcwsThreadTaskParamsDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     任务参数配置相关 Mysql数据库操作实现类
 * </p>
 *
 */
@AcwsComponentMysql("acwsThreadTaskParamsDao")
public class AcwsThreadTaskParamsMysqlDaoImpl extends BaseDaoImpl implements AcwsThreadTaskParamsDao {

    @Override
    public String getTableName() {
        return "WFO_TASK_PARAMS";
    }

    @Override
    public List<Map<String, Object>> selectParamsByBusinessIdAndTaskId(String businessId, String taskCd) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        Map<String,Object> sqlParams = new HashMap<String,Object>();
        
        // commons-collections safeAddToMap replaces a null value with an empty string, so both
        // keys are always present even when an argument is null. The delete method below differs:
        // there, missing criteria are simply not added.
        MapUtils.safeAddToMap(sqlParams, "BUSINESS_ID", businessId);
        MapUtils.safeAddToMap(sqlParams, "TASK_CD", taskCd);
        
        return dbUtil.select("selectParamsByBusinessIdAndTaskId",sqlParams);
        
    }

    @Override
    public Integer delParamsByTaskIdAndBusId(Long taskId, String businessId) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        // A null taskId or a blank businessId is left off, and if both are missing the delete runs
        // with no parameters at all.
        if (taskId != null) {
            dbUtil.addParamter("TASK_ID", taskId);
        }
        if (StringUtils.isNotBlank(businessId)) {
            dbUtil.addParamter("BUSINESS_ID", businessId);
        }
        return dbUtil.delete("delParamsByTaskIdAndBusId");
        
    }

    @Override
    public Integer delParamsInstIdNotExists() {
        
        DBUtils dbUtil = new DBUtils(this);
        return dbUtil.delete("delParamsInstIdNotExists");
        
    }

}
