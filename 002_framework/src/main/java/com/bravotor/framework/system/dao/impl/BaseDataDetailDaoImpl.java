/*
 * Repository for the WFO_BASEDATA_DETAIL table on the dsAcwsH2 data source. Its one query puts the
 * base data id into a parameter map and runs the getBaseDataDetailList statement through a DBUtils
 * bound to this DAO.
 */
package com.bravotor.framework.system.dao.impl;

import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.BaseDataDetailDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class BaseDataDetailDaoImpl extends BaseDaoImpl implements
        BaseDataDetailDao {
    public String getTableName() {
        return "WFO_BASEDATA_DETAIL";
    }

    public String getDataSourceId() {
        return "dsAcwsH2";
    }

    /**
     * 根据主数据ID获取主数据明细
     * @param baseID
     * @return
     */
    @Override
    public List<Map<String, Object>> getBaseDataDetailList(String baseID){
        // A null, empty or whitespace-only id returns null rather than an empty list, so callers
        // must check for null.
        if (StringUtils.isBlank(baseID)) {
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("WFO_BASEDATA_ID", baseID);
        DBUtils dbUtils = new DBUtils(this);
        return dbUtils.select("getBaseDataDetailList", params);
    }
}
