/*
 * Deletes and reads rows of WFO_ROLE_MENU_RES, which link roles, menus and resources. Each method
 * builds a fresh DBUtils bound to this DAO, adds the IDs it was given as parameters, and runs a
 * named statement. deleteRoleMenuResByParams runs only when at least one nonzero ID is given.
 * deleteJunkData takes no parameters.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.AcwsRoleMenuResDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

@AcwsComponentMysql("acwsRoleMenuResDao")
public class AcwsRoleMenuResMysqlDaoImpl extends BaseDaoImpl implements AcwsRoleMenuResDao {
    @Override
    public String getTableName() {
        return "WFO_ROLE_MENU_RES";
    }

    @Override
    public String getDataSourceId() {
        return "";
    }

    /**
     * A null ID and a zero ID are treated alike and skipped. For example, {MENU_ID: 0, ROLE_ID: 5}
     * adds only ROLE_ID and deletes. {MENU_ID: 0} or an empty map adds nothing, so the flag stays
     * false and 0 is returned without calling delete.
     */
    @Override
    public Integer deleteRoleMenuResByParams(Map<String, Object> params) {
        if (params == null) return 0;
        boolean ifAddParams = false;
        DBUtils dbUtil = new DBUtils(this);
        Long menuId = MapUtils.getLong(params, "MENU_ID");
        if (menuId != null && menuId != 0) {
            dbUtil.addParamter("MENU_ID", menuId);
            ifAddParams = true;
        }
        Long roleId = MapUtils.getLong(params, "ROLE_ID");
        if (roleId != null && roleId != 0) {
            dbUtil.addParamter("ROLE_ID", roleId);
            ifAddParams = true;
        }
        Long resId = MapUtils.getLong(params, "RES_ID");
        if (resId != null && resId != 0) {
            dbUtil.addParamter("RES_ID", resId);
            ifAddParams = true;
        }
        return (ifAddParams == true) ? dbUtil.delete("deleteRoleMenuResByParams") : 0;
    }

    @Override
    public Integer deleteJunkData() {
        // No parameters are bound, so which rows count as junk is decided entirely by the
        // deleteJunkData statement.
        DBUtils dbUtil = new DBUtils(this);
        return dbUtil.delete("deleteJunkData");
    }

    /**
     * Returns null, not an empty list, when params is null or ROLE_ID is missing or zero, so
     * callers must check for null. MENU_ID is optional, and unlike ROLE_ID a zero value is still
     * passed as a filter.
     */
    @Override
    public List<Map<String, Object>> getRoleMenuResList(Map<String, Object> params) {
        if (params == null) return null;
        Long roleId = MapUtils.getLong(params, "ROLE_ID", null);
        Long menuId = MapUtils.getLong(params, "MENU_ID", null);
        if (roleId == null || roleId == 0) {
            return null;
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("ROLE_ID", roleId);
        if (menuId != null) {
            dbUtil.addParamter("MENU_ID", menuId);
        }
        return dbUtil.select("getRoleMenuResList");
    }
}
