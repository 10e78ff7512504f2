/*
 * MySQL data access for WFO_ROLE records. It provides role listing and lookup with optional
 * filters, plus the next role sequence number computed over the whole table.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.system.dao.AcwsRoleDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * MySql版本WFO_ROLE表SQL实现类.
 *
 */
@AcwsComponentMysql("acwsRoleDao")
public class AcwsRoleMysqlDaoImpl extends BaseDaoImpl implements AcwsRoleDao {
    @Override
    public String getTableName() {
        return "WFO_ROLE";
    }

    @Override
    public String getDataSourceId() {
        return "";
    }

    @Override
    public List<Map<String, Object>> getRoleList(Map<String, Object> params) {
        Long roleId = MapUtils.getLong(params, "ROLE_ID");
        Integer type = MapUtils.getInteger(params, "TYPE");
        DBUtils dbUtil = new DBUtils(this);
        // Zero counts as absent for both ROLE_ID and TYPE, so a TYPE of 0 can never be used as a
        // filter.
        if (roleId != null && roleId != 0) {
            dbUtil.addParamter("ROLE_ID", roleId);
        }
        if (type != null && type != 0) {
            dbUtil.addParamter("TYPE", type);
        }
        return dbUtil.select("getRoleList");
    }

    @Override
    public Integer getNextSeqNo() {
        DBUtils dbUtil = new DBUtils(this);
        // No parameters are added, so a single sequence is shared by all roles. A highest SEQNO of
        // 9 gives 10, and no value gives 1.
        Map<String, Object> data = dbUtil.selectOne("getCurMaxSeqNo");
        Integer seqNo = MapUtils.getInteger(data, "SEQNO", null);
        if (seqNo == null) {
            return 1;
        } else {
            return seqNo + 1;
        }
    }

    @Override
    public List<Map<String, Object>> getRoleInfo(Long roleId, String roleName) {
        DBUtils dbUtil = new DBUtils(this);
        // Both filters are optional, and a blank name is skipped. With neither filter, the
        // statement runs with no parameters and is not limited to one role.
        if (roleId != null && roleId != 0) {
            dbUtil.addParamter("ROLE_ID", roleId);
        }
        if (StringUtils.isNotBlank(roleName)) {
            dbUtil.addParamter("ROLE_NAME", roleName);
        }
        return dbUtil.select("getRoleInfo");
    }
}
