/*
 * Reads thread-pool configuration from the WFO_THREAD_POOL table for the MySQL backend, registered
 * under the name acwsThreadPoolDao. Its one query builds a criteria map from whichever of id, code
 * and name the caller supplied, then runs the statement named selectThreadPoolList with that map.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.system.dao.AcwsThreadPoolDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     线程池配置相关实现类
 * </p>
 *
 */
@AcwsComponentMysql("acwsThreadPoolDao")
public class AcwsThreadPoolMysqlDaoImpl extends BaseDaoImpl implements AcwsThreadPoolDao {

    @Override
    public String getTableName() {
        return "WFO_THREAD_POOL";
    }

    @Override
    public List<Map<String, Object>> selectThreadPoolList(Long poolId, String poolCd, String poolName) {
        
        DBUtils dbUtil = new DBUtils(this);
        Map<String,Object> params = new HashMap<String,Object>();
        // Each criterion is added only when present. Passing all nulls or blanks therefore leaves
        // the map empty, and a whitespace-only code or name such as "  " counts as blank and is
        // dropped.
        if(poolId != null){
            MapUtils.safeAddToMap(params, "POOL_ID", poolId);
        }
        if(StringUtils.isNotBlank(poolCd)){
            MapUtils.safeAddToMap(params, "POOL_CD", poolCd);
        }
        if(StringUtils.isNotBlank(poolName)){
            MapUtils.safeAddToMap(params, "POOL_NAME", poolName);
        }
        return dbUtil.select("selectThreadPoolList",params);
    }
    

}
