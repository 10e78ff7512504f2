/*
 * Reads and deletes role-to-user links through named statements, run by a DBUtils bound to this
 * DAO, with WFO_ROLE_USER as its table name. Each method builds a fresh DBUtils, adds its
 * parameters under fixed keys, then runs one statement, so those keys must match what the
 * statements expect. Most methods check their arguments first. When an id is null, or a list is
 * null or empty, they return 0, null or false without a query; some also treat an id of 0 as
 * missing. The paged list and its count build their parameters the same way, so totals agree with
 * pages.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.AcwsRoleUserDao;

import java.util.List;
import java.util.Map;

/**
 * <p>
 *     角色用户关联相关
 * </p>
 *
 */
@AcwsComponentMysql("acwsRoleUserDao")
public class AcwsRoleUserMysqlDaoImpl extends BaseDaoImpl implements AcwsRoleUserDao {

    @Override
    public String getTableName() {
        return "WFO_ROLE_USER";
    }

    @Override
    public String getDataSourceId() {
        return "";
    }

    @Override
    public Integer deleteRoleUserByRoleId(Long roleId) {
        // A null role id returns 0 without a database call, the same result a caller would see
        // from a delete that removed nothing.
        if (roleId == null) {
            return 0;
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("ROLE_ID", roleId);
        return dbUtil.delete("deleteRoleUserByRoleId");
    }

    @Override
    public Integer batchDeleteUserRole(Long roleId, List<Long> userList) {
        if (roleId == null) {
            return 0;
        }
        // Both a role and at least one user are needed; an empty list returns 0 instead of
        // reaching the batch statement.
        if (userList == null || userList.size() == 0) {
            return 0;
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("ROLE_ID", roleId);
        dbUtil.addParamter("userList", userList);
        return dbUtil.delete("batchDeleteUserRole");
    }

    @Override
    public Integer deleteJunkData() {
        // Runs with no parameters: the statement alone picks the rows, and its deleted-row count
        // is returned as is.
        DBUtils dbUtil = new DBUtils(this);
        return dbUtil.delete("deleteJunkData");
    }
    
    @Override
    public List<Map<String, Object>> getMenuListByRoleIds(List<Long> roleIds){
        // Returns null rather than an empty list for a missing or empty role list, so callers must
        // null-check the result.
        if (roleIds == null || roleIds.size() == 0) {
            return null;
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("ROLE_LIST", roleIds);
        return dbUtil.select("getMenuListByRoleIds");
    }

    @Override
    public Map<String, Object> getMyResourceByMenuId(Long userId, Long menuId) {
    	// 对输入参数进行简单判断
    	if ((userId == null || userId == 0) || (menuId == null || menuId == 0)) {
    		// Zero counts as missing for either id: userId 12 with menuId 0 returns null without a
    		// query.
    		return null;
    	}
    	
    	DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("USER_ID", userId);
        dbUtil.addParamter("MENU_ID", menuId);
        return dbUtil.selectOne("getMyResourceByMenuId");
    }
    
    @Override
    public List<Long> getRoleListByUserId(Long userId) {
    	// Only null is rejected here, unlike the resource checks, so a user id of 0 still runs the
    	// query.
    	if (userId == null) {
    		return null;
    	}
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("USER_ID", userId);
        return dbUtil.select("getRoleListByUserId");
    }
    
    @Override
    public List<Long> getAuthIdsByResId(Long resId, List<Long> roleIds) {
    	// Returns null when the resource id is null or 0 or when no roles are given. Otherwise all
    	// the given roles go to the statement in one call.
    	if (resId == null || resId == 0) {
    		return null;
    	}
    	if (roleIds ==null || roleIds.size() == 0) {
    		return null;
    	}
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("RES_ID", resId);
        dbUtil.addParamter("ROLE_LIST", roleIds);
        return dbUtil.select("getAuthIdsByResId");
    }
	@Override
	public Boolean hasAuthByResId(Long resId, List<Long> roleList) {
    	if (resId == null || resId == 0) {
    		return false;
    	}
    	if (roleList == null || roleList.size() == 0) {
    		return false;
    	}
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("RES_ID", resId);
        dbUtil.addParamter("ROLE_LIST", roleList);
        Integer cnt = dbUtil.selectOne("hasResource");
        // The statement returns a count, and null or 0 both mean no access: cnt 2 gives true, cnt
        // 0 or null gives false.
        return (cnt != null && cnt > 0);
	}
	@Override
	public Boolean hasAuthByAuthId(Long authId, List<Long> roleIds) {
    	// Uses the same count-to-boolean rule as hasAuthByResId, but checks the role list before
    	// the id; either failed check gives false.
    	if (roleIds == null || roleIds.size() == 0) {
    		return false;
    	}
    	if (authId == null || authId == 0) {
    		return false;
    	}
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("ROLE_LIST", roleIds);
        dbUtil.addParamter("AUTH_ID", authId);
        Integer cnt = dbUtil.selectOne("hasAuthByAuthId");
        return (cnt != null && cnt > 0);
	}
	@Override
	public List<Map<String, Object>> getRoleUserList(Long roleId, List<Long> userIdList, String startRow, String endRow){
		if (roleId == null) {
			return null;
		}
		DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("ROLE_ID", roleId);
        // 指定用户列表
        if (userIdList != null && userIdList.size() > 0) {
        	if (userIdList.size() == 1) {
        		if (userIdList.get(0) != null) {
        			dbUtil.addParamter("USER_ID", userIdList.get(0));
        		}
        	}
        	else {
        		dbUtil.addParamter("userIdList", userIdList);
        	}
        }
		// startRow and endRow are passed to selectPage as strings, unparsed.
		return dbUtil.selectPage("getRoleUserList", startRow, endRow);
	}
	
	@Override
	public Integer getRoleUserListCount(Long roleId, List<Long> userIdList){
		if (roleId == null) {
			return 0;
		}
		DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("ROLE_ID", roleId);
        // 指定用户列表
        if (userIdList != null && userIdList.size() > 0) {
        	if (userIdList.size() == 1) {
        		if (userIdList.get(0) != null) {
        			dbUtil.addParamter("USER_ID", userIdList.get(0));
        		}
        	}
        	else {
        		dbUtil.addParamter("userIdList", userIdList);
        	}
        }
		return dbUtil.selectOne("getRoleUserListCount");
	}

}
