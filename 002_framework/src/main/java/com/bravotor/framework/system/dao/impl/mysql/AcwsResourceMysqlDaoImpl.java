/*
 * Looks up resource rows of WFO_RESOURCE. getResList reads optional filters from the caller's map,
 * passes only the ones that are present to a DBUtils helper bound to this DAO, and runs the named
 * select searchResList. RES_NAME is the fuzzy-match name filter and RES_NAME_EQUAL the exact-match
 * one.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.dao.AcwsResourceDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * MySql版本wfo_resource表SQL实现类.
 *
 */
@AcwsComponentMysql("acwsResourceDao")
public class AcwsResourceMysqlDaoImpl extends BaseDaoImpl implements AcwsResourceDao {

    public static Logger log = LoggerFactory.getLogger(AcwsResourceMysqlDaoImpl.class);

    @Override
    public String getTableName() {
        return "WFO_RESOURCE";
    }

    @Override
    public String getDataSourceId() {
        return "";
    }

    /**
     * RES_ID is added when not null, and the three string filters only when not blank, so an empty
     * or whitespace-only RES_NAME adds no condition. menuIdList is passed as any non-null object
     * without checking its type or size. With an empty map, searchResList runs with no parameters.
     */
    @Override
    public List<Map<String, Object>> getResList(Map<String, Object> params) {
        Long resId = MapUtils.getLong(params, "RES_ID");
        String resName = MapUtils.getString(params, "RES_NAME");//资源名称模糊查询参数
        String resNameEqual = MapUtils.getString(params, "RES_NAME_EQUAL");//资源名称精确查询参数
        String ifrel = MapUtils.getString(params, "IFREL");
        Object menuIdList = MapUtils.getObject(params, "menuIdList");
        DBUtils dbUtil = new DBUtils(this);
        if (resId != null) {
            dbUtil.addParamter("RES_ID", resId);
        }
        if (StringUtils.isNotBlank(resName)) {
            dbUtil.addParamter("RES_NAME", resName);
        }
        if (StringUtils.isNotBlank(resNameEqual)) {
            dbUtil.addParamter("RES_NAME_EQUAL", resNameEqual);
        }
        if (StringUtils.isNotBlank(ifrel)) {
            dbUtil.addParamter("IFREL", ifrel);
        }
        if (menuIdList != null) {
            dbUtil.addParamter("menuIdList", menuIdList);
        }
        return dbUtil.select("searchResList");
    }

}
