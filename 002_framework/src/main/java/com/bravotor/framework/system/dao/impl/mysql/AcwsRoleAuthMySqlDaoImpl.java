/*
 * MySQL data access for role–authority links in WFO_ROLE_AUTH. Lookups and deletions are keyed by
 * role id, authority id or resource id. hasAuth and the single-id deletes treat a null or zero id
 * as absent and return null or 0 without touching the database. deleteRoleAuthByParams treats only
 * null as absent.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.system.dao.AcwsRoleAuthDao;

import java.util.List;
import java.util.Map;

/***********************************************************

 * 角色与权限点关联 DAO 实现类（Mysql）

 ***********************************************************/
@AcwsComponentMysql("acwsRoleAuthDao")
public class AcwsRoleAuthMySqlDaoImpl extends BaseDaoImpl implements AcwsRoleAuthDao {


    @Override
    public String getTableName() {
        return "WFO_ROLE_AUTH";
    }

    @Override
    public String getDataSourceId() {
        return "";
    }

    @Override
    public List<String> hasAuth(List<String> roleList, Long authId) {
        // An empty or missing role list, or a null or zero authority id, returns null rather than
        // an empty list.
        if (roleList == null || roleList.size() == 0) {
            return null;
        }
        if (authId == null || authId == 0) {
            return null;
        }
        DBUtils dbUtil = new DBUtils(this);
        // The whole role list is passed as a single parameter, and the statement's String results
        // are returned as they come.
        dbUtil.addParamter("ROLE_LIST", roleList);
        dbUtil.addParamter("AUTH_ID", authId);
        return dbUtil.select("getAuths");
    }

    @Override
    public Integer deleteRoleAuthByAuthId(Long authId) {
        // A null or zero id deletes nothing and reports 0 rows. deleteRoleAuthByRoleId and
        // deleteRoleAuthByMenuIdResId below follow the same rule.
        if (authId == null || authId == 0) {
            return 0;
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("AUTH_ID", authId);
        return dbUtil.delete("deleteRoleAuthByAuthId");
    }

    @Override
    public Integer deleteRoleAuthByRoleId(Long roleId) {
        if (roleId == null || roleId == 0) {
            return 0;
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("ROLE_ID", roleId);
        return dbUtil.delete("deleteRoleAuthByRoleId");
    }

    @Override
    public List<Map<String, Object>> getRoleAuthList(Long roleId, Long authId) {
        DBUtils dbUtil = new DBUtils(this);
        // ROLE_ID is added even when it is null, while AUTH_ID is added only when it is nonzero.
        dbUtil.addParamter("ROLE_ID", roleId);
        if (authId != null && authId != 0) {
            dbUtil.addParamter("AUTH_ID", authId);
        }
        return dbUtil.select("getRoleAuthList");
    }

    @Override
    public Integer deleteRoleAuthByMenuIdResId(Long resId) {
        if (resId == null || resId == 0) {
            return 0;
        }
        DBUtils dbUtil = new DBUtils(this);
        // Takes only a resource id, which is sent as RES_ID, and returns the count of deleted
        // rows.
        dbUtil.addParamter("RES_ID", resId);
        return dbUtil.delete("deleteRoleAuthByMenuIdResId");
    }

    @Override
    public Integer deleteJunkData() {
        DBUtils dbUtil = new DBUtils(this);
        return dbUtil.delete("deleteJunkData");
    }

    @Override
    public Integer deleteRoleAuthByParams(Map<String, Object> params) {
        if (params == null) return 0;
        Long roleId = MapUtils.getLong(params, "ROLE_ID", null);
        Long authId = MapUtils.getLong(params, "AUTH_ID", null);
        DBUtils dbUtil = new DBUtils(this);
        boolean ifAddParams = false;
        // Zero ids are accepted here; only null values are skipped.
        if (roleId != null) {
            dbUtil.addParamter("ROLE_ID", roleId);
            ifAddParams = true;
        }
        if (authId != null) {
            dbUtil.addParamter("AUTH_ID", authId);
            ifAddParams = true;
        }
        // With neither id present, nothing is deleted and 0 is returned. For example, {ROLE_ID: 7}
        // deletes by role 7 alone, while {} deletes nothing.
        return (ifAddParams == true) ? dbUtil.delete("deleteRoleAuthByParams") : 0;
    }
}
