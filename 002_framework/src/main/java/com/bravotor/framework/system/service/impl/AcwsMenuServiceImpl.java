/*
 * Handles menu records: listing, creating or updating, deleting, viewing, changing status and
 * reordering. Each public method builds a parameter map and passes it to the menu DAO. Deletion
 * also reaches the menu-resource and role-menu-resource DAOs. All three DAOs are fetched lazily
 * from the Spring context by the private getters at the end, so every DAO call goes through those
 * getters rather than the fields.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.SequenceUtils;
import com.bravotor.framework.system.dao.AcwsMenuDao;
import com.bravotor.framework.system.dao.AcwsMenuResDao;
import com.bravotor.framework.system.dao.AcwsRoleMenuResDao;
import com.bravotor.framework.system.service.AcwsMenuService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("acwsMenuService")
public class AcwsMenuServiceImpl implements AcwsMenuService {
	public static final String KEY_ACWS_MENU_AUTH = "ACWS_MENU_AUTH";
	/**
	 * These stay null until the matching private getter first looks them up by bean name.
	 */
	private AcwsMenuDao acwsMenuDao;
	private AcwsMenuResDao acwsMenuResDao;
	private AcwsRoleMenuResDao acwsRoleMenuResDao;

	@Override
	public List<Map<String, Object>> getMenuList(Map<String, Object> params) {
		return this.getAcwsMenuDao().getMenuList(params);
	}

	@Override
	public Integer saveOrUpdateMenuInfo(Map<String, Object> params) throws BusinessException {
		// A blank MENU_ID means insert. Any other value goes straight to saveOrUpdate with the map
		// as given. UPDATE_DATE is stamped on both paths.
		String menuId = MapUtils.getString(params, "MENU_ID");
		MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());

		if (StringUtils.isBlank(menuId)) {
			MapUtils.safeAddToMap(params, "STATUS", "1");
			MapUtils.safeAddToMap(params, "MENU_ID", SequenceUtils.getNextValue("ACWS_RES", ""));
			MapUtils.safeAddToMap(params, "CREATE_DATE", DateUtil.getCurDate());
			// A missing PARENT_MENU_ID defaults to 0. The code treats 0 as top level and asks for
			// the maximum SEQNO with no parent filter.
			Integer parentMenuId = MapUtils.getInteger(params, "PARENT_MENU_ID", 0);
			Integer curSeqNo = 0;

			if (0 == parentMenuId) {
				/** 找到最大序列号 */
				curSeqNo = this.getAcwsMenuDao().getCurMaxSeqNo(null);
			} else {
				Map<String, Object> seqParams = new HashMap<String, Object>();
				MapUtils.safeAddToMap(seqParams, "PARENT_MENU_ID", parentMenuId);

				/** 找到最大序列号 */
				curSeqNo = this.getAcwsMenuDao().getCurMaxSeqNo(seqParams);
			}

			// The new menu goes after its siblings. For example, if the current maximum is 4, the
			// new menu gets SEQNO 5.
			MapUtils.safeAddToMap(params, "SEQNO", curSeqNo + 1);

			Integer ret = this.getAcwsMenuDao().save(params);
			// This runs only for child menus and only after save. It passes the new SEQNO together
			// with the id that was just generated and stored in params.
			if (0 != parentMenuId) {
				this.getAcwsMenuDao().incSeqNoByCurSeqNo((curSeqNo + 1), MapUtils.getLong(params, "MENU_ID"));
			}
			return ret;
		}

		return this.getAcwsMenuDao().saveOrUpdate(params);
	}

	@Override
	public Integer deleteMenu(Long menuId) throws BusinessException {
		//判断是否有子菜单
		Map<String, Object> params = new HashMap<String, Object>();
		// A menu is deletable only when listing by PARENT_MENU_ID finds no children. Otherwise a
		// BusinessException is thrown before anything is removed.
		MapUtils.safeAddToMap(params, "PARENT_MENU_ID", menuId);
		List<Map<String, Object>> ls = this.getAcwsMenuDao().getMenuList(params);

		if (ls != null && ls.size() > 0) {
			throw new BusinessException("删除失败。当前菜单下，存在未删除的子菜单");
		}

		/** 删除菜单信息 */
		Integer ret = this.getAcwsMenuDao().deleteById(menuId.toString());

		// Resource links are cleaned up only when the delete actually removed a row, so a zero
		// result leaves the links untouched.
		if (ret > 0) {
			// 根据菜单id 查询对应的资源信息
			Map<String, Object> sqlParams = new HashMap<String, Object>();
			MapUtils.safeAddToMap(sqlParams, "MENU_ID", menuId);

			List<Map<String, Object>> resList = this.getAcwsMenuResDao().getMenuResList(sqlParams);
			if (resList != null && resList.size() > 0) {
				// For each linked resource, the role authorizations for that menu and resource
				// pair are removed first. The link row itself is then deleted by its own ID.
				for (Map<String, Object> resMap : resList) {
					Map<String, Object> delParams = new HashMap<String, Object>();
					MapUtils.safeAddToMap(delParams, "MENU_ID", menuId);
					MapUtils.safeAddToMap(delParams, "RES_ID", MapUtils.getLong(resMap, "RES_ID"));

					// 删除授权信息
					this.getAcwsRoleMenuResDao().deleteRoleMenuResByParams(delParams);
					// 删除菜单资源关联信息
					this.getAcwsMenuResDao().deleteById(MapUtils.getString(resMap, "ID"));
				}
			}
		}

		return ret;
	}

	@Override
	public Map<String, Object> viewMenu(Long menuId) throws BusinessException {
		// A null menuId throws NullPointerException at toString before the DAO is reached.
		return this.getAcwsMenuDao().getRecordById(menuId.toString());
	}

	@Override
	public void chgMenuStatus(Long menuId, Integer status, Long userId) throws BusinessException {
		// The map carries only the id, status and audit fields, so saveOrUpdate receives just
		// these columns for this menu.
		Map<String, Object> params = new HashMap<String, Object>();
		MapUtils.safeAddToMap(params, "MENU_ID", menuId);
		MapUtils.safeAddToMap(params, "STATUS", status);
		MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
		MapUtils.safeAddToMap(params, "UPDATE_USERID", userId);
		this.getAcwsMenuDao().saveOrUpdate(params);
	}

	@Override
	public void sortMenu(List<Long> menuIds, Long userId) throws BusinessException {
		if (menuIds != null && menuIds.size() > 0) {
			// Positions follow list order starting at 1. For example, ids [7, 3, 9] get SEQNO 1, 2
			// and 3. A single map is reused: each pass overwrites MENU_ID, SEQNO and UPDATE_DATE
			// and keeps UPDATE_USERID.
			Integer seqNo = 0;
			Map<String, Object> params = new HashMap<String, Object>();
			MapUtils.safeAddToMap(params, "UPDATE_USERID", userId);

			for (Long menuId : menuIds) {
				seqNo++;

				MapUtils.safeAddToMap(params, "MENU_ID", menuId);
				MapUtils.safeAddToMap(params, "SEQNO", seqNo);
				MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());

				this.getAcwsMenuDao().saveOrUpdate(params);
			}
		}
	}

	/**
	 * The bean is looked up once and cached. If it is still null, ExceptionUtils reports it
	 * instead of returning null.
	 */
	private AcwsMenuDao getAcwsMenuDao() {
		if (this.acwsMenuDao == null) {
			this.acwsMenuDao = (AcwsMenuDao) ApplicationContextHelper.getBean("acwsMenuDao");
		}

		if (this.acwsMenuDao == null) {
			ExceptionUtils.throwAcwsException("AcwsMenuDao没有注入");
		}

		return this.acwsMenuDao;
	}

	/**
	 * This getter follows the same lazy lookup and null check as the menu DAO getter, using the
	 * bean name acwsMenuResDao.
	 */
	private AcwsMenuResDao getAcwsMenuResDao() {
		if (this.acwsMenuResDao == null) {
			this.acwsMenuResDao = (AcwsMenuResDao) ApplicationContextHelper.getBean("acwsMenuResDao");
		}

		if (this.acwsMenuResDao == null) {
			ExceptionUtils.throwAcwsException("AcwsMenuResDao没有注入");
		}

		return this.acwsMenuResDao;
	}

	/**
	 * This getter is used only by deleteMenu, to remove role authorizations tied to a menu's
	 * resources.
	 */
	private AcwsRoleMenuResDao getAcwsRoleMenuResDao() {
		if (this.acwsRoleMenuResDao == null) {
			this.acwsRoleMenuResDao = (AcwsRoleMenuResDao) ApplicationContextHelper.getBean("acwsRoleMenuResDao");
		}

		if (this.acwsRoleMenuResDao == null) {
			ExceptionUtils.throwAcwsException("AcwsRoleAuthDao没有注入");
		}

		return this.acwsRoleMenuResDao;
	}

}
