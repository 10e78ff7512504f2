/*
 * Reads thread-task configuration from WFO_THREAD_TASK for the MySQL backend, registered as
 * acwsThreadTaskDao. Two methods run the parameterless queries selectTaskInfoNotExistsPool and
 * selectTaskInfoNotExistsInst. The other two read optional filters out of a caller map with
 * commons-collections MapUtils and attach only the non-blank ones to a fresh DBUtils before
 * querying. Each call builds its own DBUtils from this DAO, so no parameter state is carried from
 * one call to the next.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.AcwsThreadTaskDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>
 *     线程任务配置相关实现
 * </p>
 *
 */
@AcwsComponentMysql("acwsThreadTaskDao")
public class AcwsThreadTaskMysqlDaoImpl extends BaseDaoImpl implements AcwsThreadTaskDao {

    @Override
    public String getTableName() {
        return "WFO_THREAD_TASK";
    }

    @Override
    public List<Map<String, Object>> selectTaskInfoNotExistsPool() {
        
        DBUtils dbUtil = new DBUtils(this);
        
        return dbUtil.select("selectTaskInfoNotExistsPool");
        
    }

    @Override
    public List<Map<String, Object>> selectTaskInfoNotExistsInst() {
        
        DBUtils dbUtil = new DBUtils(this);
        
        return dbUtil.select("selectTaskInfoNotExistsInst");
        
    }

    @Override
    public List<Map<String, Object>> selectTaskInfoByParams(Map<String, Object> params) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        if (StringUtils.isNotBlank(MapUtils.getString(params, "TASK_CD"))) {
            dbUtil.addParamter("TASK_CD", MapUtils.getString(params, "TASK_CD"));
        }
        
        // getLong converts numbers and parses strings, so a TASK_ID of "12" becomes 12L. An
        // unparseable string or a missing key gives null, and the filter is skipped.
        if (MapUtils.getLong(params, "TASK_ID") != null) {
            dbUtil.addParamter("TASK_ID", MapUtils.getLong(params, "TASK_ID"));
        }
 
        return dbUtil.select("selectTaskInfoByParams");
        
    }

    @Override
    public List<Map<String, Object>> selectThreadTaskList(Map<String, Object> params) {
        
        DBUtils dbUtil = new DBUtils(this);
        
        if (StringUtils.isNotBlank(MapUtils.getString(params, "POOL_CD"))) {
            dbUtil.addParamter("POOL_CD", MapUtils.getString(params, "POOL_CD"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "POOL_NAME"))) {
            dbUtil.addParamter("POOL_NAME", MapUtils.getString(params, "POOL_NAME"));
        }
        
        if (StringUtils.isNotBlank(MapUtils.getString(params, "TASK_CD"))) {
            dbUtil.addParamter("TASK_CD", MapUtils.getString(params, "TASK_CD"));
        }
        
        if (StringUtils.isNotBlank(MapUtils.getString(params, "TASK_NAME"))) {
            dbUtil.addParamter("TASK_NAME", MapUtils.getString(params, "TASK_NAME"));
        }
 
        // STATUS is read as a number, and a value that cannot be read as one is left out rather
        // than causing a failure.
        if (MapUtils.getLong(params, "STATUS") != null) {
            dbUtil.addParamter("STATUS", MapUtils.getLong(params, "STATUS"));
        }
        
        // Besides the filters copied onto dbUtil, the caller's original map is also passed to
        // select unchanged, including any entries the checks above left out.
        return dbUtil.select("selectThreadTaskList",params);
        
    }

}
