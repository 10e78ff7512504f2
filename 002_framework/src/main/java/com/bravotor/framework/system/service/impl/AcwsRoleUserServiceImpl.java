/*
 * Manages roles and permissions: it works out the current user's menus, resources and authority
 * ids from their roles, and it maintains roles, role-user links, role authorities and each role's
 * entry pages. It also builds flat node lists for a checkbox menu tree. Each DAO and service is
 * fetched lazily from the application context by a private getter and kept in an instance field.
 * The two menu queries merge DAO rows with a fixed developer menu, which a static block builds
 * once. filterChildTreeByIds then keeps the matched menus plus their ancestors and nests them
 * under "child" lists. The tree builders add menu nodes first and then resource leaves with ids of
 * the form menuId_resId, so each leaf's pid points at its menu node.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.core.util.SequenceUtils;
import com.bravotor.framework.core.util.TreeUtils;
import com.bravotor.framework.system.dao.AcwsMenuDao;
import com.bravotor.framework.system.dao.AcwsMenuResDao;
import com.bravotor.framework.system.dao.AcwsResourceAuthDao;
import com.bravotor.framework.system.dao.AcwsResourceDao;
import com.bravotor.framework.system.dao.AcwsRoleAuthDao;
import com.bravotor.framework.system.dao.AcwsRoleDao;
import com.bravotor.framework.system.dao.AcwsRoleMenuResDao;
import com.bravotor.framework.system.dao.AcwsRoleUserDao;
import com.bravotor.framework.system.service.AcwsMenuResService;
import com.bravotor.framework.system.service.AcwsMenuService;
import com.bravotor.framework.system.service.AcwsRoleUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Registered as the bean "acwsRoleUserService". Its collaborators carry no injection annotations;
 * the getters at the end of the class look each one up by bean name.
 */
@Service("acwsRoleUserService")
public class AcwsRoleUserServiceImpl implements AcwsRoleUserService {
	
	/**
	 * Sequence key that saveOrUpdateRoleInfo passes to SequenceUtils.getNextValue when a new role
	 * needs an id.
	 */
	public static final String KEY_ACWS_ROLE = "ACWS_ROLE";
	
	/**
	 * Each collaborator field starts as null. It is filled on first use by its matching private
	 * getter and then reused for the life of this bean.
	 */
	private AcwsRoleDao acwsRoleDao;
	
	private AcwsRoleAuthDao acwsRoleAuthDao;
	
	private AcwsRoleUserDao acwsRoleUserDao;
	
	private AcwsRoleMenuResDao acwsRoleMenuResDao;
	
	private AcwsMenuService acwsMenuService;
	
	private AcwsMenuResService acwsMenuResService;
	
	private AcwsResourceAuthDao acwsResourceAuthDao;
	
	private AcwsMenuResDao acwsMenuResDao;
	
	private AcwsMenuDao acwsMenuDao;
	
	private AcwsResourceDao acwsResourceDao;
	
	/**
	 * Each row holds menu id, parent menu id, display name, icon class and resource id. Rows with
	 * an empty resource id are grouping nodes with no page of their own. Parent "0" marks the
	 * single top entry, and the three groups hang under 19990001.
	 */
	private static final String[][] MENUS_DEV = {
		{"19990001", "0", "研发后台", "icon-menu-settings32", ""},
		{"19990002", "19990001", "系统设置", "icon-menu-settings32", ""},
		{"19990003", "19990002", "资源管理", "icon-menu-settings32", "10200006"},
		{"19990004", "19990002", "角色管理", "icon-menu-settings32", "10200003"},
		{"19990005", "19990002", "线程池管理", "icon-menu-settings32", "10200004"},
		{"19990006", "19990002", "任务管理", "icon-menu-settings32", "10200005"},
		{"19990007", "19990002", "任务实例管理", "icon-menu-settings32", "10200011"},
		{"19991001", "19990001", "系统监控", "icon-menu-settings32", ""},
		{"19991002", "19991001", "任务执行日志", "icon-menu-settings32", "10200012"},
		{"19991003", "19991001", "WEB访问性能监控日志", "icon-menu-settings32", "10200013"},
		{"19991004", "19991001", "数据库访问性能监控日志", "icon-menu-settings32", "10200014"},
		{"19992001", "19990001", "开发工具", "icon-menu-settings32", ""},
		{"19992002", "19992001", "数据库密码", "icon-menu-settings32", "10200010"},
		
	};
	
	/**
	 * One map per MENUS_DEV row, built once and shared by all calls. getMyMenuListAsDev copies
	 * these maps before use, because filterChildTreeByIds adds keys to the records it is given and
	 * removes keys from them.
	 */
	private static List<Map<String, Object>> MAP_DEV_LIST = new ArrayList<Map<String,Object>>();
	
	/**
	 * Holds MENU_ID/RES_ID pairs, but only for the 9 of the 13 rows that name a resource.
	 * getMyMenuListAsDev adds them to the user's permitted rows so the developer pages pass the
	 * filter.
	 */
	private static List<Map<String, Object>> MAP_DEV_RES = new ArrayList<Map<String,Object>>();
	
	static {
		for (String[] menu: MENUS_DEV) {
			// Skips null or short rows so that menu[4] cannot go out of bounds.
			if (menu != null && menu.length >= 5) {
				Map<String, Object> objMenu = new HashMap<String, Object>();
				objMenu.put("MENU_ID", menu[0]);
				objMenu.put("PARENT_MENU_ID", menu[1]);
				objMenu.put("MENU_NAME", menu[2]);
				objMenu.put("ICON1", menu[3]);
				objMenu.put("RES_ID", menu[4]);
				MAP_DEV_LIST.add(objMenu);
				// StringUtils.length gives 0 for null as well as for "", so grouping rows never
				// become resource entries.
				if (StringUtils.length(menu[4]) > 0) {
					Map<String, Object> objRes = new HashMap<String, Object>();
					objRes.put("MENU_ID", menu[0]);
					objRes.put("RES_ID", menu[4]);
					MAP_DEV_RES.add(objRes);
				}
			}
		}
	}
	
	@Override
	public Map<String, Object> getMyResourceByMenuId(Long menuId) {
		// Scopes the lookup to the user bound to the current session; the DAO resolves the
		// resource for that user and menu.
		Long userId = Security.getCurrentUserID();
		return getAcwsRoleUserDao().getMyResourceByMenuId(userId, menuId);
	}
	
	@Override
	public List<Long> getMyAuthIdsByResId(Long resId) {
		// Unlike the DAO call, this method never returns null; when the DAO gives null, the caller
		// gets an empty list instead.
		List<Long> authIdList = null;
		// Uses the role ids held by Security for the session, not a fresh database query.
		List<Long> roleIds = Security.getMyRoleIds();
		authIdList = getAcwsRoleUserDao().getAuthIdsByResId(resId, roleIds);
		if (authIdList == null) {
			authIdList = new ArrayList<Long>();
		}
		return authIdList;
	}
	
	/**
	 * 获取我的菜单列表
	 * @return List Map
	 */
	@Override
	public List<Map<String, Object>> getMyMenuList() {
		// Returns null, not an empty list, when either DAO call returns null, so callers must
		// check for null.
		List<Map<String, Object>> myBottomMenu;
		List<Long> roleIds = Security.getMyRoleIds();
		// These rows carry MENU_ID and RES_ID pairs for the leaf menus the roles can reach.
		// filterChildTreeByIds reads them as the filter list.
		myBottomMenu = getAcwsRoleUserDao().getMenuListByRoleIds(roleIds);
		if (myBottomMenu == null) {
			return null;
		}
		
		// Called with a null parameter map. The result is the full pool from which the role's
		// menus and their ancestors are picked.
		List<Map<String, Object>> allMenu = getAcwsMenuDao().getMenuList(null);
		if (allMenu == null) {
			return null;
		}
		// Gives a nested list: each kept menu gets ID, PID, NAME, and a "child" list, and matched
		// leaves also get RID.
		return filterChildTreeByIds(allMenu, myBottomMenu);
	}
	
	/**
	 * 获取开发模式的我的菜单列表
	 * @return List Map
	 */
	@Override
	public List<Map<String, Object>> getMyMenuListAsDev() {
		// Same flow as getMyMenuList, with the developer menu merged into both the permitted rows
		// and the full menu list.
		List<Map<String, Object>> myBottomMenu;
		List<Long> roleIds = Security.getMyRoleIds();
		myBottomMenu = getAcwsRoleUserDao().getMenuListByRoleIds(roleIds);
		if (myBottomMenu == null) {
			return null;
		}
		
		// 开发者的虚拟菜单
		myBottomMenu.addAll(MAP_DEV_RES);
		
		List<Map<String, Object>> allMenu = getAcwsMenuDao().getMenuList(null);
		if (allMenu == null) {
			return null;
		}
		
		// 开发者的虚拟菜单
		for (Map<String, Object> devMenu : MAP_DEV_LIST) {
			// Each template is copied because filterChildTreeByIds removes MENU_ID from the
			// records. Without the copy, the shared templates would lose their ids on the first
			// call, and the developer menu would not be matched on later calls.
			allMenu.add(new HashMap<String, Object>(devMenu));
		}
		
		return filterChildTreeByIds(allMenu, myBottomMenu);
	}

	/**
	 * 获取我的角色列表
	 * @return List Long
	 */
	@Override
	public List<Long> getMyRoleList() {
		// Resolves the roles of the session user, including the login role that
		// getRoleListByUserId appends.
		Long userId = Security.getCurrentUserID();
		return getRoleListByUserId(userId);
	}

	/**
	 * 根据用户ID获取具有的角色列表
	 * @param userId
	 * @return List Long 角色列表
	 */
	@Override
	public List<Long> getRoleListByUserId(Long userId) {
		List<Long> roleIds = null;
		// A null or 0 user id skips the DAO, so the result then holds only the login role.
		if (userId != null && userId != 0L) {
			roleIds = getAcwsRoleUserDao().getRoleListByUserId(userId);
		}
		// 处理用户没有角色的情况，并加入登录的虚拟角色
		if (roleIds == null) {
			roleIds = new ArrayList<Long>();
		}
		// The login role is always appended, even for a user with no roles. For example, a user
		// with roles [5, 7] gets [5, 7, loginRoleId]. The DAO's list is modified in place.
		roleIds.add(Security.getLoginRoleId());
		return roleIds;
	}
	
	@Override
	public Boolean hasAuthByResId(Long resId) {
		// Checks against the session's role ids. The DAO decides whether any of those roles holds
		// an authority on the resource.
		List<Long> roleIds = Security.getMyRoleIds();
		return getAcwsRoleUserDao().hasAuthByResId(resId, roleIds);
	}

	@Override
	public Boolean hasAuthByAuthId(Long authId) {
		// Same as hasAuthByResId, but the DAO checks one authority id instead of a resource.
		List<Long> roleIds = Security.getMyRoleIds();
		return getAcwsRoleUserDao().hasAuthByAuthId(authId, roleIds);
	}

	@Override
	public List<Map<String, Object>> getRoleList(Map<String, Object> params) {
		// Passes the filter map straight to the role DAO.
		return getAcwsRoleDao().getRoleList(params);
	}

	@Override
	public Integer saveOrUpdateRoleInfo(Map<String, Object> params) throws BusinessException {
		List<Map<String, Object>> roleList = null;
		// A blank ROLE_ID means insert; any other value means update of that id.
		String roleId = MapUtils.getString(params, "ROLE_ID");
		// UPDATE_DATE is written into the caller's map before branching, so both insert and update
		// carry it.
		MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());

		if (StringUtils.isBlank(roleId)) {
			// 新增
			roleList = getAcwsRoleDao().getRoleInfo(null, MapUtils.getString(params, "ROLE_NAME"));
			if (roleList != null && roleList.size() > 0) {
				throw new BusinessException("保存失败，已存在相同角色名");
			}
			// The generated id is written back into params, where copyRoleInfo reads it after this
			// call returns.
			MapUtils.safeAddToMap(params, "ROLE_ID", SequenceUtils.getNextValue(KEY_ACWS_ROLE, ""));
			MapUtils.safeAddToMap(params, "CREATE_DATE", DateUtil.getCurDate());
			// New roles start with STATUS 1 and TYPE 2. SEQNO comes from the DAO's getNextSeqNo.
			MapUtils.safeAddToMap(params, "STATUS", 1);
			MapUtils.safeAddToMap(params, "TYPE", 2);
			Integer nextSeqNo = getAcwsRoleDao().getNextSeqNo();
			MapUtils.safeAddToMap(params, "SEQNO", nextSeqNo);
			return getAcwsRoleDao().save(params);
		} else {
			// 更新
			String roleName = MapUtils.getString(params, "ROLE_NAME");
			// With a blank name the uniqueness check is skipped and the update goes ahead.
			if (StringUtils.isNotBlank(roleName)) {
				roleList = getAcwsRoleDao().getRoleInfo(null, MapUtils.getString(params, "ROLE_NAME"));
				if (roleList != null && roleList.size() > 0) {
					for (Map<String, Object> roleMap: roleList) {
						// Only a role with the same name and a different id causes a failure, so
						// re-saving a role under its current name passes.
						if (!roleId.equals(MapUtils.getString(roleMap, "ROLE_ID"))) {
							throw new BusinessException("保存失败，已存在相同角色名");
						}
					}
				}
			}
			return getAcwsRoleDao().update(params);
		}
	}

	@Override
	public Integer copyRoleInfo(Map<String, Object> params) throws BusinessException {
		// Takes the source role id and removes it from params so it does not reach the role
		// insert.
		String copyRoleId = MapUtils.getString(params, "copyRoleId", "");
		params.remove("copyRoleId");
		// ROLE_ID is removed so saveOrUpdateRoleInfo always takes the insert path. The copy gets a
		// new id and the name check for a new role.
		if (params.containsKey("ROLE_ID")) {
			params.remove("ROLE_ID");
		}
		
		saveOrUpdateRoleInfo(params);
		// Reads the id that saveOrUpdateRoleInfo placed into params during the insert.
		String newRoleId = MapUtils.getString(params, "ROLE_ID");
		
		List<Map<String, Object>> copyRoleAuthList = getAcwsRoleAuthDao().getRoleAuthList(Long.valueOf(copyRoleId), null);
		for (Map<String, Object> roleAuth: copyRoleAuthList) {
			// Each source authority is added through addRoleAuth. For an exclusive data-authority
			// group, this can first clear other members of the same group on the new role.
			addRoleAuth(Long.valueOf(newRoleId), MapUtils.getLong(roleAuth, "AUTH_ID"), Security.getCurrentUserID());
		}
		
		Map<String, Object> paramsRoleMenuRes = new HashMap<String, Object>();
		MapUtils.safeAddToMap(paramsRoleMenuRes, "ROLE_ID", copyRoleId);
		// Copies the source role's menu-resource rows. settingEnterPage replaces any row for the
		// same new role and menu.
		List<Map<String, Object>> copyRoleMenuList = getAcwsRoleMenuResDao().getRoleMenuResList(paramsRoleMenuRes);
		for (Map<String, Object> roleMenu: copyRoleMenuList) {
			settingEnterPage(Long.valueOf(newRoleId), MapUtils.getLong(roleMenu, "MENU_ID"), 
					MapUtils.getLong(roleMenu, "RES_ID"), Security.getCurrentUserID());
		}
		
		// Returns 1 once every step is done; it does not report how many rows were copied.
		return 1;
	}

	@Override
	public Integer updateRoleSort(List<Long> roleIdList, Long userId) throws BusinessException {
		Integer updCnt = 0;
		if (roleIdList != null && roleIdList.size() > 0) {
			// Sequence numbers follow list order, starting at 0. For example, [12, 4, 9] gives
			// role 12 → 0, role 4 → 1, role 9 → 2.
			Integer seqNo = 0;
			for (Long roleId: roleIdList) {
				Map<String, Object> params = new HashMap<String, Object>();
				MapUtils.safeAddToMap(params, "ROLE_ID", roleId);
				MapUtils.safeAddToMap(params, "SEQNO", seqNo++);
				MapUtils.safeAddToMap(params, "UPDATE_USERID", userId);
				MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
				// The result is the sum of the DAO update counts. A null or empty list returns 0.
				updCnt += getAcwsRoleDao().update(params);
			}
		}
		return updCnt;
	}

	@Override
	public Integer deleteRole(Long roleId) throws BusinessException {
		// Deletes the role row, then its authority links, user links and menu-resource rows, in
		// that order. It returns 1.
		getAcwsRoleDao().deleteById(roleId.toString());
		getAcwsRoleAuthDao().deleteRoleAuthByRoleId(roleId);
		getAcwsRoleUserDao().deleteRoleUserByRoleId(roleId);
		Map<String, Object> params = new HashMap<String, Object>();
		MapUtils.safeAddToMap(params, "ROLE_ID", roleId);
		getAcwsRoleMenuResDao().deleteRoleMenuResByParams(params);
		return 1;
	}
	
	@Override
	public Integer batchAddUser(Long roleId, List<Long> userList, Long operUser) throws BusinessException {
		// A null role id is rejected with a BusinessException before any work is done.
		if (roleId == null) {
			throw new BusinessException("添加角色用户时，角色ID不能为空");
		}
		if (userList != null && userList.size() > 0) {
			Integer ret = 0;
			// One parameter map serves the whole loop. Each insert overwrites ID, USER_ID and the
			// dates, while ROLE_ID and the operator fields stay the same.
			Map<String, Object> params = new HashMap<String, Object>();
			MapUtils.safeAddToMap(params, "ROLE_ID", roleId);
			MapUtils.safeAddToMap(params, "CREATE_USERID", operUser);
			MapUtils.safeAddToMap(params, "UPDATE_USERID", operUser);
			for (Long userId: userList) {
				// 先做重复检查
				List<Long> userIdListCheck = new ArrayList<Long>();
				userIdListCheck.add(userId);
				// Counts existing links for this single user. A user already linked is counted in
				// ret but not saved again. For example, 3 users of whom 1 is already linked gives
				// 2 inserts and a return value of 3.
				int retCheck = getAcwsRoleUserDao().getRoleUserListCount(roleId, userIdListCheck);
				if (retCheck > 0) {
					ret++;
					continue;
				}
				// 无重复数据再新增
				MapUtils.safeAddToMap(params, "ID", SequenceUtils.getNextValue("ACWS_MENU_AUTH", ""));
				MapUtils.safeAddToMap(params, "USER_ID", userId);
				MapUtils.safeAddToMap(params, "CREATE_DATE", DateUtil.getCurDate());
				MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
				getAcwsRoleUserDao().save(params);
				ret++;
			}
			return ret;
		}
		// A null or empty user list returns 0 without touching the DAO.
		return 0;
	}

	@Override
	public Integer batchDeleteUser(Long roleId, List<Long> userList) throws BusinessException {
		if (roleId == null) {
			throw new BusinessException("删除角色用户时，角色ID不能为空");
		}
		// A null or empty user list returns 1 without a DAO call. Otherwise the DAO's delete count
		// is returned.
		if (userList != null && userList.size() > 0) {
			return getAcwsRoleUserDao().batchDeleteUserRole(roleId, userList);
		}
		return 1;
	}
	
	@Override
	public Integer addRoleAuth(Long roleId, Long authId, Long operUser) throws BusinessException {
		// 检查是否数据权限授权，如果是先删除组的全部数据
		Map<String, Object> resourceAuth = getAcwsResourceAuthDao().getRecordById(String.valueOf(authId));
		// TYPE "2" with GROUP_TYPE "1" means a group where a role keeps only one member. For
		// example, if the group holds authorities 31, 32 and 33 and the role has 31, adding 33
		// removes 31, 32 and 33 from the role and then inserts 33.
		if (StringUtils.equals("2", MapUtils.getString(resourceAuth, "TYPE", ""))
				&& StringUtils.equals("1", MapUtils.getString(resourceAuth, "GROUP_TYPE", ""))) {
			// 如果当前是数据权限，并且是允许改组内空，则先判断要改组内是否存在其他数据权限ID，存在则删除
			Map<String, Object> params_group = new HashMap<String, Object>();
			MapUtils.safeAddToMap(params_group, "GROUP_TYPE", MapUtils.getInteger(resourceAuth, "GROUP_TYPE"));
			MapUtils.safeAddToMap(params_group, "GROUP_NUM", MapUtils.getInteger(resourceAuth, "GROUP_NUM"));
			MapUtils.safeAddToMap(params_group, "RES_ID", MapUtils.getLong(resourceAuth, "RES_ID"));
			// 根据数据权限组获取组内的权限清单
			List<Map<String, Object>> resAuthList = getAcwsResourceAuthDao().getResAuthList(params_group);
			for (Map<String, Object> auth: resAuthList) {
				// 删除角色已有的组数据权限
				deleteRoleAuth(roleId, MapUtils.getLong(auth, "AUTH_ID"));
			}
		}
		
		
		Map<String, Object> params = new HashMap<String, Object>();
		// Any other authority type goes straight to this insert with no removal step.
		MapUtils.safeAddToMap(params, "ID", SequenceUtils.getNextValue("ACWS_MENU_AUTH", ""));
		MapUtils.safeAddToMap(params, "ROLE_ID", roleId);
		MapUtils.safeAddToMap(params, "AUTH_ID", authId);
		MapUtils.safeAddToMap(params, "CREATE_USERID", operUser);
		MapUtils.safeAddToMap(params, "UPDATE_USERID", operUser);
		MapUtils.safeAddToMap(params, "CREATE_DATE", DateUtil.getCurDate());
		MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
		return getAcwsRoleAuthDao().save(params);
	}

	@Override
	public Integer deleteRoleAuth(Long roleId, Long authId) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		MapUtils.safeAddToMap(params, "ROLE_ID", roleId);
		MapUtils.safeAddToMap(params, "AUTH_ID", authId);
		// Deletes by the role and authority pair and returns the DAO's count.
		return getAcwsRoleAuthDao().deleteRoleAuthByParams(params);
	}
	
	@Override
	public Integer settingEnterPage(Long roleId, Long menuId, Long resId, Long operUser) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		MapUtils.safeAddToMap(params, "MENU_ID", menuId);
		MapUtils.safeAddToMap(params, "ROLE_ID", roleId);
		// Any existing row for this role and menu is deleted first, so after this method runs the
		// role has at most one entry resource for that menu.
		getAcwsRoleMenuResDao().deleteRoleMenuResByParams(params);
		// A null resId only clears the entry page. Both paths return 1.
		if (resId != null) {
			// The same map used for the delete is reused, so the saved row already carries its
			// MENU_ID and ROLE_ID.
			MapUtils.safeAddToMap(params, "ID", SequenceUtils.getNextValue("ACWS_MENU_AUTH", ""));
			MapUtils.safeAddToMap(params, "RES_ID", resId);
			MapUtils.safeAddToMap(params, "CREATE_USERID", operUser);
			MapUtils.safeAddToMap(params, "UPDATE_USERID", operUser);
			MapUtils.safeAddToMap(params, "CREATE_DATE", DateUtil.getCurDate());
			MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
			getAcwsRoleMenuResDao().save(params);
			return 1;
		}
		return 1;
	}
	
	@Override
	public List<Map<String, Object>> getRoleAuthList(Long roleId, Long authId) throws BusinessException {
		// Either argument may be null; copyRoleInfo and the other callers pass null for authId to
		// get all of a role's authorities.
		return getAcwsRoleAuthDao().getRoleAuthList(roleId, authId);
	}
	
	private List<Long> getUserIdList(String loginName, String userName) throws BusinessException {
		// Returns null when both search terms are blank, which callers read as "no user filter".
		// An empty list means the search matched nobody.
		if (StringUtils.isBlank(loginName) && StringUtils.isBlank(userName)) {
			return null;
		}
		List<Long> userIdList = new ArrayList<Long>();
		// Asks for the first page of 50. If dataCount is larger, it searches again with a page
		// size equal to the count so every match comes back in one page. For example, 120 matches
		// leads to a second call with size 120.
		Map<String, Object> data = Security.doSearchUsers(loginName, userName, null, 1, 50);
		if (MapUtils.getIntValue(data, "dataCount") > 50) {
			data = Security.doSearchUsers(loginName, userName, null, 1, MapUtils.getIntValue(data, "dataCount"));
		}
		if (data == null) {
			return null;
		}
		List<Map<String, Object>> userList = (List<Map<String, Object>>) MapUtils.getObject(data, "dataList");
		if (userList != null && userList.size() > 0) {
			for (Map<String, Object> user: userList) {
				// Null or empty user maps are skipped, so the id list can be shorter than the
				// search's data list.
				if (user != null && user.size() > 0) {
					userIdList.add(MapUtils.getLong(user, "USER_ID"));
				}
			}
		}
		return userIdList;
	}

	@Override
	public List<Map<String, Object>> getRoleUserList(Long roleId, String loginName, String userName, String startRow, String endRow) throws BusinessException {
		List<Long> userIdList = getUserIdList(loginName, userName);
		// A search that matched no users gives an empty page without querying. A null list,
		// meaning no search terms, passes through so the DAO can list all users of the role.
		if (userIdList != null && userIdList.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		return getAcwsRoleUserDao().getRoleUserList(roleId, userIdList, startRow, endRow);
	}

	@Override
	public Integer getRoleUserListCount(Long roleId, String loginName, String userName)
			throws BusinessException {
		List<Long> userIdList = getUserIdList(loginName, userName);
		// Follows the same rule as getRoleUserList: no matching users gives 0, and a null list
		// counts every user of the role.
		if (userIdList != null && userIdList.isEmpty()) {
			return 0;
		}
		return getAcwsRoleUserDao().getRoleUserListCount(roleId, userIdList);
	}
	
	@Override
	public void junkDataClear() throws BusinessException {
		// Calls deleteJunkData on each of the five DAOs in turn: resource authorities, menu
		// resources, role authorities, role users, then role menu resources.
		getAcwsResourceAuthDao().deleteJunkData();
		getAcwsMenuResDao().deleteJunkData();
		getAcwsRoleAuthDao().deleteJunkData();
		getAcwsRoleUserDao().deleteJunkData();
		getAcwsRoleMenuResDao().deleteJunkData();
	}
	
	@Override
	public Map<String, Object> initRoleMenuTree(Long roleId, boolean isDisabled) throws BusinessException {
		Map<String, Object> outputData = new HashMap<String, Object>();
		//构造树的输出节点信息
		List<Map<String, Object>> menuTreeList = new ArrayList<Map<String, Object>>();
		//获取当前系统所有菜单清单
		Map<String, Object> menuParams = new HashMap<String, Object>();
		// Only menus with STATUS 1 are considered for the role tree.
		MapUtils.safeAddToMap(menuParams, "STATUS", 1);
		List<Map<String, Object>> menuList = getAcwsMenuService().getMenuList(menuParams);
		if (menuList == null || menuList.size() <= 0) {
			// Reports an error through ExceptionUtils when no active menu exists.
			ExceptionUtils.throwAcwsException("当前系统还没有配置任何菜单");
		}
		
		//获取当前系统布局清单
		List<Map<String, Object>> menuResList = getAcwsMenuResService().getMenuResDetailList(new HashMap<String, Object>());
		if (menuResList == null || menuResList.size() <= 0) {
			ExceptionUtils.throwAcwsException("当前系统所有菜单均未配置资源");
		}
		//生成存在的所有MenuId的集合
		Set<String> menuIdSet = new HashSet<String>();
		for (Map<String, Object> menuRes: menuResList) {
			if (StringUtils.isNotBlank(MapUtils.getString(menuRes, "MENU_ID", ""))) {
				menuIdSet.add(MapUtils.getString(menuRes, "MENU_ID", ""));
			}
		}
		//过滤出资源涉及的所有节点
		List<Map<String,Object>> menuListShow = TreeUtils.filterTreeListByIds(menuList, "0", "MENU_ID", 
				"PARENT_MENU_ID", StringUtils.join(menuIdSet.toArray(), ","));
		//构造出所有菜单节点
		for (Map<String, Object> menu: menuListShow) {
			//构造出所有菜单节点
			Map<String, Object> treeMenuResNode = new HashMap<String, Object>();
			MapUtils.safeAddToMap(treeMenuResNode, "id", MapUtils.getString(menu, "MENU_ID", ""));
			MapUtils.safeAddToMap(treeMenuResNode, "pid", MapUtils.getString(menu, "PARENT_MENU_ID", ""));
			MapUtils.safeAddToMap(treeMenuResNode, "name", MapUtils.getString(menu, "MENU_NAME", ""));
			// Menu nodes never get a checkbox; only resource leaves can be checked.
			MapUtils.safeAddToMap(treeMenuResNode, "nocheck", true);
			menuTreeList.add(treeMenuResNode);
		}
		
		//获取当前角色拥有的所有菜单资源信息
		Map<String, Object> hadRoleMenuMap = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		MapUtils.safeAddToMap(params, "ROLE_ID", roleId);
		List<Map<String, Object>> hadRoleMenuList = getAcwsRoleMenuResDao().getRoleMenuResList(params);
		for (Map<String, Object> hadRoleMenu: hadRoleMenuList) {
			// The key is the menu id and resource id joined by "_". For example, menu 100 with
			// resource 200 gives "100_200", the same form as the leaf node ids below.
			MapUtils.safeAddToMap(hadRoleMenuMap, MapUtils.getString(hadRoleMenu, "MENU_ID")+"_"+MapUtils.getString(hadRoleMenu, "RES_ID"),
					MapUtils.getString(hadRoleMenu, "RES_ID"));
		}

		//展示所有资源信息
		for(Map<String, Object> menuRes: menuResList) {
			String menuResId = MapUtils.getString(menuRes, "MENU_ID", "");
			String resId = MapUtils.getString(menuRes, "RES_ID", "");
			String isEnter = MapUtils.getString(menuRes, "IS_ENTER", "");
			//构造出所有菜单节点
			Map<String, Object> treeMenuResNode = new HashMap<String, Object>();
			MapUtils.safeAddToMap(treeMenuResNode, "id", menuResId+"_"+resId);
			MapUtils.safeAddToMap(treeMenuResNode, "pid", menuResId);
			MapUtils.safeAddToMap(treeMenuResNode, "name", MapUtils.getObject(menuRes, "RES_NAME"));
			// Resources whose IS_ENTER is "0" get no checkbox. All others are checked when the
			// role owns the pair, and made read-only when isDisabled is true.
			if (StringUtils.equals(isEnter, "0")) {
				MapUtils.safeAddToMap(treeMenuResNode, "nocheck", true);
			} else {
				if (hadRoleMenuMap.containsKey(menuResId+"_"+resId)) {
					MapUtils.safeAddToMap(treeMenuResNode, "checked", true);
				}
				if (isDisabled) {
					MapUtils.safeAddToMap(treeMenuResNode, "chkDisabled", true);
				}
			}
			menuTreeList.add(treeMenuResNode);
		}
		// 构造输出结构MAP
		MapUtils.safeAddToMap(outputData, "menuTree", menuTreeList);
		return outputData;
	}
	
	/**
	 * 根据角色ID获取角色具有的菜单ID列表
	 * @param roleId
	 * @return List String menuIdList
	 * @throws BusinessException
	 */
	public List<String> getMenuIdByRoleId(Long roleId) throws BusinessException {
		// Collects a role's menu ids by two routes: menus showing one of the role's entry
		// resources, and menus whose resource has an active authority the role holds.
		List<String> menuIdList = new ArrayList<String> ();
		
		// Used as a set, keyed and valued by menu id, so a menu reached by several routes is
		// listed once.
		Map<String, Object> menuIdMap = new HashMap<String,Object>();
		Map<String, Object> paramsIn = new HashMap<String, Object>();
		MapUtils.safeAddToMap(paramsIn, "ROLE_ID", roleId);
		List<Map<String, Object>> hadRoleMenuList = getAcwsRoleMenuResDao().getRoleMenuResList(paramsIn);
		for (Map<String, Object> hadRoleMenu: hadRoleMenuList) {
			Map<String, Object> paramsRes = new HashMap<String,Object>();
			MapUtils.safeAddToMap(paramsRes, "RES_ID", MapUtils.getString(hadRoleMenu, "RES_ID"));
			// The query is by RES_ID alone, so every menu that shows the resource counts, not just
			// the menu the entry row was saved for.
			List<Map<String, Object>> menuList = getAcwsMenuResDao().getMenuResDetailList(paramsRes);
			for (Map<String, Object> menu: menuList) {
				MapUtils.safeAddToMap(menuIdMap, MapUtils.getString(menu, "MENU_ID"), MapUtils.getString(menu, "MENU_ID"));
			}
		}
		
		Map<String, Object> hadRoleAuthMap = new HashMap<String, Object>();
		List<Map<String, Object>> hadRoleAuthList = getAcwsRoleAuthDao().getRoleAuthList(roleId, null);
		for (Map<String, Object> hadRoleAuth: hadRoleAuthList) {
			MapUtils.safeAddToMap(hadRoleAuthMap, MapUtils.getString(hadRoleAuth, "AUTH_ID"), MapUtils.getString(hadRoleAuth, "AUTH_ID"));
		}
		// Makes one getResAuthList query per menu-resource row, so the cost grows with the number
		// of layout rows.
		List<Map<String, Object>> menuResList = getAcwsMenuResService().getMenuResDetailList(new HashMap<String, Object>());
		for (Map<String, Object> menuRes: menuResList) {
			Map<String, Object> paramsAuth = new HashMap<String, Object>();
			MapUtils.safeAddToMap(paramsAuth, "RES_ID", MapUtils.getLong(menuRes, "RES_ID"));
			MapUtils.safeAddToMap(paramsAuth, "STATUS", 1);
			List<Map<String, Object>> resAuthList = getAcwsResourceAuthDao().getResAuthList(paramsAuth);
			for (Map<String, Object> resAuth: resAuthList) {
				if (hadRoleAuthMap.containsKey(MapUtils.getString(resAuth, "AUTH_ID", ""))) {
					MapUtils.safeAddToMap(menuIdMap, MapUtils.getString(menuRes, "MENU_ID"), MapUtils.getString(menuRes, "MENU_ID"));
				}
			}
		}
		
		if (menuIdMap.size() > 0) {
			// The order follows HashMap iteration, not the menu order.
			for (String key: menuIdMap.keySet()) {
				menuIdList.add(key);
			}
		}

		return menuIdList;
	}
	
	@Override
	public Map<String, Object> initMenuTreeByUserId(Long userId) throws BusinessException {
		Map<String, Object> outputData = new HashMap<String, Object>();
		// The role list includes the login role that getRoleListByUserId always appends.
		List<Long> roleIdList = getRoleListByUserId(userId);
		//构造树的输出节点信息
		List<Map<String, Object>> menuTreeList = new ArrayList<Map<String, Object>>();
		//获取当前系统所有菜单清单
		List<Map<String, Object>> menuList = getAcwsMenuService().getMenuList(new HashMap<String, Object>());
		if (menuList == null || menuList.size() <= 0) {
			ExceptionUtils.throwAcwsException("当前系统还没有配置任何菜单");
		}
		List<String> menuIdList = new ArrayList<String>();
		// Merges the menu ids reached by each role. The map below collapses duplicates across
		// roles.
		for (Long roleId: roleIdList) {
			menuIdList.addAll(getMenuIdByRoleId(roleId));
		}
		
		Map<String, Object> menuIdMap = new HashMap<String,Object>();
		for (String menuId: menuIdList) {
			MapUtils.safeAddToMap(menuIdMap, menuId, menuId);
		}
		
		List<Map<String, Object>> menuResListAll = getAcwsMenuResService().getMenuResDetailList(new HashMap<String, Object>());
		if (menuResListAll == null || menuResListAll.size() <= 0) {
			ExceptionUtils.throwAcwsException("当前系统所有菜单均未配置资源");
		}
		
		//获取当前系统布局清单
		List<Map<String, Object>> menuResList = new ArrayList<Map<String, Object>>();
		// Keeps only the resource rows of menus the user can reach through any role.
		for (int i = 0; i < menuResListAll.size(); i++) {
			Map<String, Object> menuRes = menuResListAll.get(i);
			if (menuIdMap.containsKey(MapUtils.getString(menuRes, "MENU_ID"))) {
				menuResList.add(menuRes);
			}
		}
		//生成存在的所有MenuId的集合
		Set<String> menuIdSet = new HashSet<String>();
		for (String key: menuIdMap.keySet()) {
			menuIdSet.add(key);
		}
		// When the user reaches no menu, an empty id string is passed to the tree filter.
		String menuIdSetStr = menuIdMap.size() > 0?StringUtils.join(menuIdSet.toArray(), ","):"";
		//过滤出资源涉及的所有节点
		List<Map<String,Object>> menuListShow = TreeUtils.filterTreeListByIds(menuList, "0", "MENU_ID", 
				"PARENT_MENU_ID", menuIdSetStr);
		//构造出所有菜单节点
		if (menuListShow != null && menuListShow.size() > 0) {
			for (Map<String, Object> menu: menuListShow) {
				//构造出所有菜单节点
				Map<String, Object> treeMenuResNode = new HashMap<String, Object>();
				MapUtils.safeAddToMap(treeMenuResNode, "id", MapUtils.getString(menu, "MENU_ID", ""));
				MapUtils.safeAddToMap(treeMenuResNode, "pid", MapUtils.getString(menu, "PARENT_MENU_ID", ""));
				MapUtils.safeAddToMap(treeMenuResNode, "name", MapUtils.getString(menu, "MENU_NAME", ""));
				MapUtils.safeAddToMap(treeMenuResNode, "nocheck", true);
				menuTreeList.add(treeMenuResNode);
			}
		}
		
		//获取当前角色拥有的所有菜单资源信息
		Map<String, Object> hadRoleMenuMap = new HashMap<String, Object>();
		// Merges the saved menu-resource pairs of all the user's roles into one key set, in the
		// same menuId_resId form.
		for (Long roleId: roleIdList) {
			Map<String, Object> params = new HashMap<String, Object>();
			MapUtils.safeAddToMap(params, "ROLE_ID", roleId);
			List<Map<String, Object>> hadRoleMenuList = getAcwsRoleMenuResDao().getRoleMenuResList(params);
			for (Map<String, Object> hadRoleMenu: hadRoleMenuList) {
				MapUtils.safeAddToMap(hadRoleMenuMap, MapUtils.getString(hadRoleMenu, "MENU_ID")+"_"+MapUtils.getString(hadRoleMenu, "RES_ID"),
						MapUtils.getString(hadRoleMenu, "RES_ID"));
			}
		}

		//展示所有资源信息
		for(Map<String, Object> menuRes: menuResList) {
			String menuResId = MapUtils.getString(menuRes, "MENU_ID", "");
			String resId = MapUtils.getString(menuRes, "RES_ID", "");
			String isEnter = MapUtils.getString(menuRes, "IS_ENTER", "");
			//构造出所有菜单节点
			Map<String, Object> treeMenuResNode = new HashMap<String, Object>();
			MapUtils.safeAddToMap(treeMenuResNode, "id", menuResId+"_"+resId);
			MapUtils.safeAddToMap(treeMenuResNode, "pid", menuResId);
			MapUtils.safeAddToMap(treeMenuResNode, "name", MapUtils.getObject(menuRes, "RES_NAME"));
			if (StringUtils.equals(isEnter, "0")) {
				MapUtils.safeAddToMap(treeMenuResNode, "nocheck", true);
			} else {
				if (hadRoleMenuMap.containsKey(menuResId+"_"+resId)) {
					MapUtils.safeAddToMap(treeMenuResNode, "checked", true);
				}
				// Every checkable leaf is disabled, so this tree only shows the user's combined
				// access and cannot be edited.
				MapUtils.safeAddToMap(treeMenuResNode, "chkDisabled", true);
			}
			menuTreeList.add(treeMenuResNode);
		}
		// 构造输出结构MAP
		MapUtils.safeAddToMap(outputData, "menuTree", menuTreeList);
		return outputData;
	}

	@Override
	public Map<String, Object> getRoleMenuAuths(Long roleId, Long resId) throws BusinessException {
		Map<String, Object> outputData = new HashMap<String, Object>();
		Map<String, Object> hadRoleAuthMap = new HashMap<String, Object>();
		// Builds a lookup set of the role's authority ids as strings, so they can be compared with
		// the AUTH_ID strings below.
		List<Map<String, Object>> hadRoleAuthList = getAcwsRoleAuthDao().getRoleAuthList(roleId, null);
		for (Map<String, Object> hadRoleAuth: hadRoleAuthList) {
			MapUtils.safeAddToMap(hadRoleAuthMap, MapUtils.getString(hadRoleAuth, "AUTH_ID"), MapUtils.getString(hadRoleAuth, "AUTH_ID"));
		}
		Map<String, Object> params = new HashMap<String, Object>();
		MapUtils.safeAddToMap(params, "RES_ID", resId);
		// Only authorities with STATUS 1 on this resource are matched.
		MapUtils.safeAddToMap(params, "STATUS", 1);
		List<Map<String, Object>> resAuthList = getAcwsResourceAuthDao().getResAuthList(params);
		Map<String, Object> resMap = getAcwsResourceDao().getRecordById(String.valueOf(resId));
		// authMemo carries the resource's MEMO_SETTINGS, or "" when the record or the column is
		// missing.
		MapUtils.safeAddToMap(outputData, "authMemo", MapUtils.getString(resMap, "MEMO_SETTINGS", ""));
		List<String> initOprAuths = new ArrayList<String>();
		List<String> initDataAuths = new ArrayList<String>();
		for (Map<String, Object> resAuth: resAuthList) {
			String authId = MapUtils.getString(resAuth, "AUTH_ID", "");
			String type = MapUtils.getString(resAuth, "TYPE", "");
			// Owned authorities with TYPE "1" go to initOprAuths and those with TYPE "2" to
			// initDataAuths. Any other type is left out.
			if (hadRoleAuthMap.containsKey(authId)) {
				if (StringUtils.equals(type, "1")) {
					initOprAuths.add(authId);
				} else if (StringUtils.equals(type, "2")) {
					initDataAuths.add(authId);
				}
			}
		}
		// Each list is joined with commas, for example "11,12", and an empty list gives "".
		MapUtils.safeAddToMap(outputData, "initOprAuths", StringUtils.join(initOprAuths, ","));
		MapUtils.safeAddToMap(outputData, "initDataAuths", StringUtils.join(initDataAuths, ","));
		return outputData;
	}

	@Override
	public Map<String, Object> getUserMenuAuths(Long userId, Long resId) throws BusinessException {
		Map<String, Object> outputData = new HashMap<String, Object>();
		Map<String, Object> hadRoleAuthMap = new HashMap<String, Object>();
		// Same as getRoleMenuAuths, except the owned set is the union of the authorities of every
		// role the user has, the login role included.
		List<Long> roleIdList = getRoleListByUserId(userId);
		for (Long roleId: roleIdList) {
			List<Map<String, Object>> hadRoleAuthList = getAcwsRoleAuthDao().getRoleAuthList(roleId, null);
			for (Map<String, Object> hadRoleAuth: hadRoleAuthList) {
				MapUtils.safeAddToMap(hadRoleAuthMap, MapUtils.getString(hadRoleAuth, "AUTH_ID"), MapUtils.getString(hadRoleAuth, "AUTH_ID"));
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		MapUtils.safeAddToMap(params, "RES_ID", resId);
		MapUtils.safeAddToMap(params, "STATUS", 1);
		List<Map<String, Object>> resAuthList = getAcwsResourceAuthDao().getResAuthList(params);
		Map<String, Object> resMap = getAcwsResourceDao().getRecordById(String.valueOf(resId));
		MapUtils.safeAddToMap(outputData, "authMemo", MapUtils.getString(resMap, "MEMO_SETTINGS", ""));
		List<String> initOprAuths = new ArrayList<String>();
		List<String> initDataAuths = new ArrayList<String>();
		for (Map<String, Object> resAuth: resAuthList) {
			String authId = MapUtils.getString(resAuth, "AUTH_ID", "");
			String type = MapUtils.getString(resAuth, "TYPE", "");
			if (hadRoleAuthMap.containsKey(authId)) {
				if (StringUtils.equals(type, "1")) {
					initOprAuths.add(authId);
				} else if (StringUtils.equals(type, "2")) {
					initDataAuths.add(authId);
				}
			}
		}
		MapUtils.safeAddToMap(outputData, "initOprAuths", StringUtils.join(initOprAuths, ","));
		MapUtils.safeAddToMap(outputData, "initDataAuths", StringUtils.join(initDataAuths, ","));
		return outputData;
	}
	
	private List<Map<String, Object>> filterChildTreeByIds(List<Map<String, Object>> dataList, List<Map<String, Object>> filterIdList) {
		// Returns null when there are no menus or when the filter list is null. An empty filter
		// list gives an empty result.
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		if (filterIdList == null) {
			return null;
		}
		// 菜单ID到记录及下标的映射
		Map<String, Map<String, Object>> recordMap = new HashMap<String, Map<String, Object>>();
		Map<String, Integer> indexMap = new HashMap<String, Integer>();
		int index = 0;
		int cnt = dataList.size();
		for (index = 0; index < cnt; index ++) {
			Map<String, Object> record = dataList.get(index);
			String id = MapUtils.getString(record, "MENU_ID");
			String pid = MapUtils.getString(record, "PARENT_MENU_ID");
			String name = MapUtils.getString(record, "MENU_NAME");
			record.put("ID", id);
			record.put("PID", pid);
			record.put("NAME", name);
			recordMap.put(id, record);
			indexMap.put(id, index);
		}
		// 结果LIST
		TreeMap<Integer, Map<String, Object>> retMap = new TreeMap<Integer, Map<String, Object>>();
		int i = 0;
		int cntIds = filterIdList.size();
		for (i = 0; i < cntIds; i ++) {
			Map<String, Object> filterRecord = filterIdList.get(i);
			String menuId = MapUtils.getString(filterRecord, "MENU_ID");
			String rid = MapUtils.getString(filterRecord, "RES_ID");
			Map<String, Object> myrecord = recordMap.get(menuId);
			if (myrecord != null) {
				// RID is set only on the matched menu itself. Ancestors reached in the walk below
				// get no RID from this entry.
				myrecord.put("RID", rid);
				Integer myIndex = indexMap.get(menuId);
				retMap.put(myIndex, myrecord);
				// 查找PID
				Map<String, Boolean> pidMap = new HashMap<String, Boolean>();
				// Walks up through parents until it meets a blank parent id or a parent missing
				// from dataList, such as "0" above a root menu.
				while (true) {
					String myPid = MapUtils.getString(myrecord, "PARENT_MENU_ID");
					if (StringUtils.isBlank(myPid)) {
						break;
					}
					// Records each parent id seen in this walk. If A's parent is B and B's parent
					// is A, then B is seen a second time and a cycle error is raised.
					Boolean oldIdExist = pidMap.put(myPid, true);
					if (oldIdExist != null) {
						// 如果存在重复的ID，则是出现死循环
						ExceptionUtils.throwAcwsException("菜单数据有误，存在死循环！id=" + myPid);
					}
					myrecord = recordMap.get(myPid);
					if (myrecord == null) {
						break;
					}
					myIndex = indexMap.get(myPid);
					retMap.put(myIndex, myrecord);
				}
			}
		}
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		Map<String, List<Map<String, Object>>> idChildMap = new HashMap<String, List<Map<String, Object>>>();
		Iterator<Map.Entry<Integer, Map<String, Object>>> iterator;
		iterator = retMap.entrySet().iterator();
		// Entries are visited in dataList order. A record is attached to its parent only if the
		// parent was visited earlier, so a child listed before its parent ends up at the top
		// level.
		while (iterator.hasNext()) {
			Map.Entry<Integer, Map<String, Object>> entry = iterator.next();
			Map<String, Object> record = entry.getValue();
			String id = MapUtils.getString(record, "ID");
			String pid = MapUtils.getString(record, "PID");
			// 把自己添加到ID-CHILD
			List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
			// Every kept record gets a "child" list, which stays empty for leaves.
			record.put("child", childList);
			idChildMap.put(id, childList);
			// 添加到父级的子LIST
			List<Map<String, Object>> pChildList = idChildMap.get(pid);
			if (pChildList == null) {
				retList.add(record);
			} else {
				pChildList.add(record);
			}
			
			// 移除不必要的字段
			record.remove("MENU_ID");
			record.remove("PARENT_MENU_ID");
			record.remove("MENU_NAME");
			record.remove("SEQNO");
			record.remove("STATUS");
		}
		
		return retList;
	}
	
	/******** Getter ********/
	
	private AcwsMenuDao getAcwsMenuDao() {
		// Looks the bean up by name on first use and keeps it in the field. The second check
		// reports a missing bean through ExceptionUtils. The getters below follow the same
		// pattern.
		if (acwsMenuDao == null) {
			acwsMenuDao = (AcwsMenuDao)ApplicationContextHelper.getBean("acwsMenuDao");
		}
		if (acwsMenuDao == null) {
			ExceptionUtils.throwAcwsException("AcwsMenuDao没有注入");
		}
		return acwsMenuDao;
	}
	
	private AcwsMenuResDao getAcwsMenuResDao() {
		if (acwsMenuResDao == null) {
			acwsMenuResDao = (AcwsMenuResDao)ApplicationContextHelper.getBean("acwsMenuResDao");
		}
		if (acwsMenuResDao == null) {
			ExceptionUtils.throwAcwsException("AcwsMenuResDao没有注入");
		}
		return acwsMenuResDao;
	}
	
	private AcwsResourceAuthDao getAcwsResourceAuthDao() {
		if (acwsResourceAuthDao == null) {
			acwsResourceAuthDao = (AcwsResourceAuthDao)ApplicationContextHelper.getBean("acwsResourceAuthDao");
		}
		if (acwsResourceAuthDao == null) {
			ExceptionUtils.throwAcwsException("AcwsResourceAuthDao没有注入");
		}
		return acwsResourceAuthDao;
	}
	
	private AcwsRoleAuthDao getAcwsRoleAuthDao() {
		if (acwsRoleAuthDao == null) {
			acwsRoleAuthDao = (AcwsRoleAuthDao)ApplicationContextHelper.getBean("acwsRoleAuthDao");
		}
		if (acwsRoleAuthDao == null) {
			ExceptionUtils.throwAcwsException("AcwsRoleAuthDao没有注入");
		}
		return acwsRoleAuthDao;
	}
	
	private AcwsResourceDao getAcwsResourceDao() {
		if (acwsResourceDao == null) {
			acwsResourceDao = (AcwsResourceDao)ApplicationContextHelper.getBean("acwsResourceDao");
		}
		if (acwsResourceDao == null) {
			ExceptionUtils.throwAcwsException("AcwsResourceDao没有注入");
		}
		return acwsResourceDao;
	}
	
	private AcwsRoleDao getAcwsRoleDao() {
		if (acwsRoleDao == null) {
			acwsRoleDao = (AcwsRoleDao)ApplicationContextHelper.getBean("acwsRoleDao");
		}
		if (acwsRoleDao == null) {
			ExceptionUtils.throwAcwsException("AcwsRoleDao没有注入");
		}
		return acwsRoleDao;
	}

	private AcwsRoleUserDao getAcwsRoleUserDao() {
		if (acwsRoleUserDao == null) {
			acwsRoleUserDao = (AcwsRoleUserDao)ApplicationContextHelper.getBean("acwsRoleUserDao");
		}
		if (acwsRoleUserDao == null) {
			ExceptionUtils.throwAcwsException("AcwsRoleUserDao没有注入");
		}
		return acwsRoleUserDao;
	}
	
	private AcwsRoleMenuResDao getAcwsRoleMenuResDao() {
		if (acwsRoleMenuResDao == null) {
			acwsRoleMenuResDao = (AcwsRoleMenuResDao)ApplicationContextHelper.getBean("acwsRoleMenuResDao");
		}
		if (acwsRoleMenuResDao == null) {
			ExceptionUtils.throwAcwsException("AcwsRoleMenuResDao没有注入");
		}
		return acwsRoleMenuResDao;
	}
	
	private AcwsMenuService getAcwsMenuService() {
		if (acwsMenuService == null) {
			acwsMenuService = (AcwsMenuService)ApplicationContextHelper.getBean("acwsMenuService");
		}
		if (acwsMenuService == null) {
			ExceptionUtils.throwAcwsException("AcwsMenuService没有注入");
		}
		return acwsMenuService;
	}
	
	private AcwsMenuResService getAcwsMenuResService() {
		if (acwsMenuResService == null) {
			acwsMenuResService = (AcwsMenuResService)ApplicationContextHelper.getBean("acwsMenuResService");
		}
		if (acwsMenuResService == null) {
			ExceptionUtils.throwAcwsException("AcwsMenuResService没有注入");
		}
		return acwsMenuResService;
	}
}
