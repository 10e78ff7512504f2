/*
 * MySQL data access for WFO_RESOURCE_AUTH records, which belong to a resource (RES_ID) and carry a
 * TYPE. Sequence numbers are counted separately for each pair of resource and type. Listing
 * requires a resource id, and further filters are added only when they are supplied.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.system.dao.AcwsResourceAuthDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * MySql版本wfo_resource_auth表SQL实现类.
 *
 */
@AcwsComponentMysql("acwsResourceAuthDao")
public class AcwsResourceAuthMysqlDaoImpl extends BaseDaoImpl implements AcwsResourceAuthDao {

    @Override
    public String getTableName() {
        return "WFO_RESOURCE_AUTH";
    }

    @Override
    public String getDataSourceId() {
        return "";
    }

    @Override
    public Integer getNextSeqNo(Long resId, Integer type) {
        // Both the resource id and the type are required. Zero is accepted here, unlike in the
        // menu DAOs.
        if (resId == null || type == null) {
            ExceptionUtils.throwAcwsException("getNextSeqNo()参数不能为空!");
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("RES_ID", resId);
        dbUtil.addParamter("TYPE", type);
        Map<String, Object> data = dbUtil.selectOne("getCurMaxSeqNo");
        Integer seqNo = MapUtils.getInteger(data, "SEQNO", null);
        // For example, a highest SEQNO of 2 for resource 10 and type 1 gives 3, and no SEQNO value
        // gives 1.
        if (seqNo == null) {
            return 1;
        } else {
            return seqNo + 1;
        }
    }

    @Override
    public List<Map<String, Object>> getResAuthList(Map<String, Object> params) {
        Long resId = MapUtils.getLong(params, "RES_ID");
        String authName = MapUtils.getString(params, "AUTH_NAME");
        Integer type = MapUtils.getInteger(params, "TYPE");
        Integer status = MapUtils.getInteger(params, "STATUS");
        // Without a resource id, nothing is queried and null is returned, so this method never
        // lists authorities across all resources.
        if (resId == null) {
            return null;
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("RES_ID", resId);
        if (StringUtils.isNotBlank(authName)) {
            dbUtil.addParamter("AUTH_NAME", authName);
        }
        // TYPE and STATUS are added whenever they are non-null, so a value of 0 is sent as a real
        // filter.
        if (type != null) {
            dbUtil.addParamter("TYPE", type);
        }
        if (status != null) {
            dbUtil.addParamter("STATUS", status);
        }
        // The group fields are checked in string form with an empty default, so blank values are
        // skipped, and are then converted with getIntValue. For example, GROUP_TYPE "2" adds 2,
        // while GROUP_TYPE "" adds nothing.
        if (StringUtils.isNotBlank(MapUtils.getString(params, "GROUP_TYPE", ""))) {
            dbUtil.addParamter("GROUP_TYPE", MapUtils.getIntValue(params, "GROUP_TYPE"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "GROUP_NUM", ""))) {
            dbUtil.addParamter("GROUP_NUM", MapUtils.getIntValue(params, "GROUP_NUM"));
        }
        return dbUtil.select("getResAuthList");
    }

    @Override
    public Integer deleteJunkData() {
        DBUtils dbUtil = new DBUtils(this);
        return dbUtil.delete("deleteJunkData");
    }
}
